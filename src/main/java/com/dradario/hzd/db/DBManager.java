/*
 * Stores search keywords in a Search table and Java-serialized MerchantServiceCache objects as
 * blobs keyed by store_id in a ServiceCache table. Every method fetches its database from the
 * helper supplied in the constructor on each call. saveObject inserts a new row on every call.
 * getObject returns the first row for a store that deserializes, so deleteServiceCache clears
 * every copy saved for that store.
 */
package com.dradario.hzd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradario.hzd.models.MerchantServiceCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DBManager {
    private DbOpenHelper dbHelper;

    public DBManager(Context context)
    {
       this.dbHelper = DbOpenHelper.getInstance(context);

    }

    public void saveKeyword(String  keyword){
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // If the database is not open, the keyword is dropped without any error.
        if(db.isOpen()){
            ContentValues values = new ContentValues();
            values.put("keyword", keyword);
            db.insert("Search", null, values);

        }

    }
    public List<String> getKeywordList(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<String> lists = new ArrayList<String>();
        if(db.isOpen()){
            // Returns keywords in the table's row order. Duplicates are kept, since saveKeyword
            // inserts on every call without checking.
            Cursor cursor = db.rawQuery("select * from Search",null);
            while(cursor.moveToNext()){
                // The column is looked up by name, so the column order of select * does not
                // matter.
                String keyword = cursor.getString(cursor.getColumnIndex("keyword"));
                lists.add(keyword);
            }
            cursor.close();
        }
        return lists;
    }
    public void deleteAllKeyword(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
            db.delete("Search","",new String[]{});
        }

    }



    /**
     * The object is written with ObjectOutputStream, so MerchantServiceCache must be Serializable.
     * Any exception, such as a failed write or insert, is printed and nothing is stored.
     */
    public void saveObject(MerchantServiceCache msc,String store_id)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(msc);
            // flush pushes any bytes still buffered in the object stream into baos before the
            // array is taken.
            oos.flush();
            byte[] buffer = baos.toByteArray();
            oos.close();
            baos.close();
            SQLiteDatabase database= dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("cache", buffer);
            values.put("store_id", store_id);

            database.insert("ServiceCache", null, values);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Returns the first row for store_id whose blob deserializes, skipping rows that throw.
     * Returns null when no row exists or none can be read.
     */
    public MerchantServiceCache getObject(String store_id)
    {
        MerchantServiceCache msc = null;

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        Cursor cursor = database.rawQuery("select * from ServiceCache where store_id=?", new String[]{store_id});
        if(cursor != null)
        {
            while ((cursor.moveToNext()))
            {
                byte[]  cache = cursor.getBlob(cursor.getColumnIndex("cache"));
                ByteArrayInputStream bais = new ByteArrayInputStream(cache);
                try
                {
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    msc = (MerchantServiceCache) ois.readObject();
                    ois.close();
                    bais.close();
                    // The cursor is closed here because the return skips the close after the loop.
                    cursor.close();
                    return msc;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return msc;
    }

    public void deleteServiceCache(String store_id)
    {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if(database.isOpen()){
            // Removes every row for this store_id, including the duplicates left by repeated
            // saveObject calls.
            database.delete("ServiceCache", "store_id=?", new String[]{store_id});
        }
    }


}
