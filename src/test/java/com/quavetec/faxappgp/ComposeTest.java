package com.quavetec.faxappgp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavetec.faxappgp.DB.Fax;
import com.quavetec.faxappgp.DB.FaxManager;
import com.quavetec.faxappgp.activity.CountryOrRegionActivity;
import com.quavetec.faxappgp.activity.CoverPageActivity;
import com.quavetec.faxappgp.activity.MonthliSubscriptionOfferActivity;
import com.quavetec.faxappgp.activity.NewFaxShareActivity;
import com.quavetec.faxappgp.activity.SendingActivity;
import com.quavetec.faxappgp.bean.UserMsgBean;
import com.quavetec.faxappgp.util.SPUserUtils;
import com.lowagie.text.pdf.PdfReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ComposeTest extends AppTest {

    private NewFaxShareActivity compose() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFaxShareActivity.class).putExtra("isFormHome", "1");
        NewFaxShareActivity activity = Robolectric.buildActivity(NewFaxShareActivity.class, intent).setup().get();
        await("login", () -> server.users.size() == 1);
        return activity;
    }

    /** Answers the screen's last request for a result with the given code and "json". */
    private void answer(Activity activity, Class<?> expected, int resultCode, String json) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(started.intent, resultCode, new Intent().putExtra("json", json));
    }

    @Test
    public void writeAFaxWithCountryNumberAndCover() throws Exception {
        NewFaxShareActivity activity = compose();
        List<Fax> countries = CountryOrRegionActivity.getList(activity, "");
        activity.findViewById(R.id.ll_ll1).performClick();
        answer(activity, CountryOrRegionActivity.class, 1, new Gson().toJson(countries.get(2)));
        assertEquals("+ 44", ((TextView) activity.findViewById(R.id.tv_text1)).getText().toString());
        EditText number = activity.findViewById(R.id.et_text2);
        number.setText("2079460000");
        assertEquals("020 7946 0000", number.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_text4).getVisibility());
        number.setText("207946000099");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_text4).getVisibility());
        ((EditText) activity.findViewById(R.id.et_text3)).setText("Ann");

        activity.findViewById(R.id.ll_add_cover).performClick();
        Fax cover = new Fax();
        cover.setName("Bob");
        cover.setSubject("Contract");
        answer(activity, CoverPageActivity.class, 2, new Gson().toJson(cover));
        RecyclerView pages = activity.findViewById(R.id.lv_fax_pic);
        assertEquals(3, pages.getAdapter().getItemCount());
    }

    /** Marks the user subscribed on the server and in the app, as a paid plan would. */
    private void subscribe(Activity activity) {
        UserMsgBean user = SPUserUtils.getUserMsg(activity);
        user.setSubscriptionType("Monthly");
        server.users.get(user.getToken()).subscriptionType = "Monthly";
        SPUserUtils.saveUserMsg(activity, user);
    }

    @Test
    public void sendUploadsThePdfAndOpensTheSendingScreen() throws Exception {
        NewFaxShareActivity activity = compose();
        subscribe(activity);
        EditText number = activity.findViewById(R.id.et_text2);
        number.setText("2125550100");
        activity.findViewById(R.id.ll_add_cover).performClick();
        Fax cover = new Fax();
        cover.setSubject("Contract");
        answer(activity, CoverPageActivity.class, 2, new Gson().toJson(cover));
        activity.findViewById(R.id.rl_buttom).performClick();
        await("sent", () -> activity.isFinishing());
        Intent sending = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendingActivity.class.getName(), sending.getComponent().getClassName());
        assertEquals("+1 " + number.getText(), sending.getStringExtra("sendCodeStr"));
        assertEquals("1", sending.getStringExtra("faxPage"));
        List<Fax> sent = FaxManager.getAllFaxsByType(activity, "1");
        assertEquals(1, sent.size());
        assertEquals(1, server.objects.size());
        byte[] pdf = server.objects.values().iterator().next();
        assertEquals(1, new PdfReader(pdf).getNumberOfPages());
    }
}
