/*
 * Binds a list of messages to rows showing a type label, a time and the content. Each row's three
 * text views are looked up once when the row is inflated and kept in a ViewHold tag. Recycled rows
 * skip the lookups and are simply refilled from the entity at their new position.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradario.hzd.R;
import com.dradario.hzd.models.MessageEntity;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<MessageEntity> entities;

    public MessageListAdapter(Context cont, ArrayList<MessageEntity> entities) {
        this.context=cont;
        this.entities=entities;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageEntity entity=entities.get(position);
        ViewHold viewHold;
        if (convertView==null){
            viewHold=new ViewHold();
            convertView=inflater.inflate(R.layout.item_messagelist,null);
            viewHold.message_type_tv=(TextView) convertView.findViewById(R.id.message_type_tv);
            viewHold.message_time_tv=(TextView) convertView.findViewById(R.id.message_time_tv);
            viewHold.message_content_tv=(TextView) convertView.findViewById(R.id.message_content_tv);
            // The else branch reads this tag back, so a recycled view must come from this
            // adapter's own inflation for the cast to hold.
            convertView.setTag(viewHold);
        }else {
            viewHold=(ViewHold) convertView.getTag();
        }

        viewHold.message_type_tv.setText(no2word(entity.getMsg_type()));
        viewHold.message_time_tv.setText(entity.getCtime());
        viewHold.message_content_tv.setText(entity.getContent());

        return convertView;
    }

    class ViewHold{
        TextView message_type_tv,message_time_tv,message_content_tv;
    }

    /**
     * Only the exact string "1" maps to the system-message label; any other value, null included,
     * gets the other-message label, since "1".equals(null) is false.
     */
    public String no2word(String type){
        String str="";
        if ("1".equals(type)){
            str="系统消息";
        }else {
            str="其他消息";
        }
        return str;
    }
}
