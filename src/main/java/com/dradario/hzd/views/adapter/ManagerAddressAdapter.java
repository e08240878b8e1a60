/*
 * Lists the user's saved addresses and handles three actions on each row: marking one as default,
 * opening it for editing, and deleting it. Marking a default only changes the flags in the list
 * and records the address in a field. Deletion asks for confirmation and sends an encrypted
 * request; on success it removes the entry and posts an AddressEvent on EventBus. The adapter
 * casts its context to ManagerAddressActivity for toasts, progress and starting activities, so it
 * must be created with that activity.
 */
package com.dradario.hzd.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.activity.AlertAddressActivity;
import com.dradario.hzd.activity.ManagerAddressActivity;
import com.dradario.hzd.models.Address;
import com.dradario.hzd.utils.DialogUtil;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.event.AddressEvent;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;

import de.greenrobot.event.EventBus;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ManagerAddressAdapter extends BaseListAdapter<Address> {
    /**
     * The address last marked as default by tapping a row's default button, or null until that
     * happens; the local variable in bindView shadows it.
     */
    private Address address;

    public ManagerAddressAdapter(Context context, List<Address> list) {
        super(context, list);

    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    @Override
    public View bindView(final int position, View convertView, final ViewGroup parent) {
        if (convertView==null){
            convertView=mInflater.inflate(R.layout.listitem_manage_address_list,null);
        }

        // Final so that the click listeners below act on the address this row was bound to.
        final Address address=(Address)getList().get(position);

        TextView address_name_tv=ViewHolder.get(convertView,R.id.address_name_tv);
        TextView address_phone_tv=ViewHolder.get(convertView,R.id.address_phone_tv);
        TextView address_tv=ViewHolder.get(convertView,R.id.address_tv);
        final TextView default_tv=ViewHolder.get(convertView,R.id.default_tv);
        final Button is_default_ck=ViewHolder.get(convertView,R.id.is_default_ck);
        Button update_address_btn=ViewHolder.get(convertView,R.id.update_address_btn);
        Button delete_address_btn=ViewHolder.get(convertView,R.id.delete_address_btn);

        address_name_tv.setText(address.getContact_man());
        address_phone_tv.setText(address.getContact_phone());
        address_tv.setText(address.getProvince_name() + address.getCity_name() + address.getAddress());
        // Both branches set the flag view and the button state, so a recycled row shows this row's
        // default status and not the previous one's.
        if (address.getIsDefault()==1){
            default_tv.setVisibility(View.VISIBLE);
            is_default_ck.setSelected(true);
        }else {
            default_tv.setVisibility(View.GONE);
            is_default_ck.setSelected(false);
        }

        is_default_ck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Clears every flag before setting this one, so exactly one address is default
                    // afterwards; for example, tapping row 2 when row 0 was default leaves only
                    // row 2 flagged. Nothing is sent to the server here.
                    for (int i=0;i<getList().size();i++){
                        ((Address)getList().get(i)).setIsDefault(0);
                    }
                    ((Address)getList().get(position)).setIsDefault(1);
                    setAddress(address);

                    // Rebinding every row brings each row's default marker and selected button in
                    // line with the new flags.
                    ManagerAddressAdapter.this.notifyDataSetChanged();
            }
        });

        update_address_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ManagerAddressActivity)mContext).startActivity(new Intent(mContext,AlertAddressActivity.class).putExtra("address",address));
            }
        });

        delete_address_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The default address cannot be deleted; the user must first mark another address
                // as default.
                if (address.getIsDefault()==1){
                    ((ManagerAddressActivity) mContext).showToast("不能删除默认地址!");
                }else {
                    DialogUtil.showPublicDialog(mContext, "是否删除上门地址？", true, new DialogUtil.DialogBack() {
                        @Override
                        public void clickOK() {
                            deleteAddress(address);
                        }

                        @Override
                        public void clickNO() {

                        }
                    });
                }

            }
        });

        return convertView;
    }

    /**
     * Runs only after the dialog's OK; with no network it just shows a toast and sends nothing.
     */
    private void deleteAddress(final Address address){
        if (!NetworkUtils.isNetOpen(mContext)){
            ((ManagerAddressActivity) mContext).showToast(mContext.getResources().getString(R.string.no_network));
        }else {
            Map<String, Object> params = new HashMap<String, Object>();
            // The request body names the target API, the user's token and the address id. It is
            // encrypted, URL-encoded as UTF-8 and sent with the session id and the IV the cipher
            // used.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("target_api", "http://203.0.113.10:8084/e/v/personal/cs_addr_delete");
                jsonObject.put("token", HzdApplication.getInstance().getUsers().getToken());
                jsonObject.put("address_id", address.getAddress_id());
                String data = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(jsonObject), "utf-8");
                params.put("data",data);
                params.put("security_session_id", HzdApplication.getSession_id());

                params.put("iv", ClientEncryptionPolicy.getInstance().getIV());
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((ManagerAddressActivity) mContext).showProgressBar(true, "正在删除中...");
            HttpRequest.post(params, "http://203.0.113.10:8084/e/v/personal/cs_addr_delete", new RequestJsonHandler() {
                @Override
                public void onRequestFinish(JsonData response) {
                    ((ManagerAddressActivity) mContext).showProgressBar(false);
                    try {
                        // The reply is itself encrypted: its data field is decrypted with the IV
                        // sent alongside it before being parsed.
                        String data=ClientEncryptionPolicy.getInstance().decrypt(
                                response.optString("data"),response.optString("iv"));
                        JSONObject jsonAll=new JSONObject(data);
                        JSONObject json=jsonAll.getJSONObject("data");
                        LogUtil.i("ME",jsonAll.toString() +"删除地址");
                        if (PublicUtils.shakeHandCheck(jsonAll.getInt("status"))){
                        }
                        // Status 1 means the address was deleted; any other status shows the
                        // server's text from the inner data object.
                        if (jsonAll.getInt("status")==1){
                            ((ManagerAddressActivity) mContext).showToast("删除成功!");
                            // Removes the deleted entry from the backing list so the row does not
                            // come back on the next redraw; subscribers to AddressEvent are then
                            // told that an address changed.
                            getList().remove(address);
                            EventBus.getDefault().post(new AddressEvent());
                        }else {
                            ((ManagerAddressActivity) mContext).showToast(json.getString("text"));
                        }

                    } catch (Exception e) {
                        // Decryption or parse failures are only printed, so the progress bar stays
                        // hidden and no toast appears.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFail(FailData failData) {
                    // Any transport failure hides the progress bar and shows a generic
                    // server-error message.
                    super.onRequestFail(failData);
                    ((ManagerAddressActivity) mContext).showProgressBar(false);
                    ((ManagerAddressActivity) mContext).showToast(mContext.getResources().getString(R.string.server_error_please_aggin_later));
                }
            });
        }
    }
}
