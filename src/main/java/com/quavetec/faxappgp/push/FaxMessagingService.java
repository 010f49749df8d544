package com.quavetec.faxappgp.push;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.DB.FaxManager;
import com.quavetec.faxappgp.activity.MyFaxDialogActivity;
import com.quavetec.faxappgp.activity.MyReceiveFaxDialogActivity;
import com.quavetec.faxappgp.util.CommonUtil;
import com.quavetec.faxappgp.util.ValueUtils;

/**
 * Handles a push message, which carries a fax as "json": a received fax (type "2") opens the
 * "you received a fax" dialog, any other fax news or a bonus (ids -100, -200) the fax dialog. A
 * fax the app already holds is opened as stored, with the pushed status and text; a new received
 * fax is stored first.
 */
public class FaxMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String json = message.getData().get("json");
        if (ValueUtils.isStrEmpty(json)) {
            return;
        }
        Fax fax = new Gson().fromJson(json, Fax.class);
        Fax local = ValueUtils.isStrEmpty(fax.getSend_id()) ? null : FaxManager.getFaxBySendId(this, fax.getSend_id());
        if (local != null) {
            if (ValueUtils.isStrNotEmpty(fax.getStatus())) {
                local.setStatus(fax.getStatus());
            }
            local.setData10(fax.getData10());
            FaxManager.updateFax(this, local);
            fax = local;
        } else if ("2".equals(fax.getType())) {
            fax.setImageSrc(CommonUtil.receivedFolder(fax.getSend_id()));
            FaxManager.addFax(this, fax);
        }
        Class<?> dialog = "2".equals(fax.getType()) ? MyReceiveFaxDialogActivity.class : MyFaxDialogActivity.class;
        startActivity(new Intent(this, dialog).putExtra("json", new Gson().toJson(fax)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
