package com.quavetec.faxappgp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.activity.fragment.FragmentHome0;
import com.quavetec.faxappgp.activity.fragment.FragmentHome1;
import com.quavetec.faxappgp.activity.fragment.FragmentHome2;
import com.quavetec.faxappgp.util.JumpUtil;
import com.quavetec.faxappgp.util.SPUserUtils;

/**
 * The home screen: drafts, sent and received faxes in three tabs, a new fax, and the ways to the
 * plans, the fax number, the bonus and the settings.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
    private final Fragment[] fragments = new Fragment[3];
    private TextView[] tabs;
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the stored user, whose token OkHttpBase sends, before the tabs ask the server.
        SPUserUtils.getUserMsg(this);
        setLayoutView(R.layout.activity_home);
        getBaseYKLogin();
    }

    @Override
    public void initTitle() {
        tv_left_title.setText(R.string.app_name);
        iv_left_back.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        tabs = new TextView[]{findViewById(R.id.tv_tab0), findViewById(R.id.tv_tab1), findViewById(R.id.tv_tab2)};
    }

    @Override
    public void setView() {
        fragments[0] = new FragmentHome0();
        fragments[1] = new FragmentHome1();
        fragments[2] = new FragmentHome2();
        // The drafts tab shows first; the others are added hidden.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragments[0])
                .add(R.id.fl_content, fragments[1]).hide(fragments[1])
                .add(R.id.fl_content, fragments[2]).hide(fragments[2]).commitNow();
        current = 0;
        tabs[0].setTextColor(getResources().getColor(R.color.blue));
        for (int id : new int[]{R.id.tv_tab0, R.id.tv_tab1, R.id.tv_tab2, R.id.tv_new_fax, R.id.tv_entry_plans, R.id.tv_entry_number,
                R.id.tv_entry_bonus, R.id.tv_entry_sender, R.id.tv_entry_notify, R.id.tv_entry_faq}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Shows one tab and hides the others; a tab reloads its list when it is shown.
     */
    void showTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.blue : R.color.black));
        }
        transaction.commitNow();
        current = index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab0:
                showTab(0);
                break;
            case R.id.tv_tab1:
                showTab(1);
                break;
            case R.id.tv_tab2:
                showTab(2);
                break;
            case R.id.tv_new_fax:
                Intent intent = new Intent(this, NewFaxShareActivity.class);
                intent.putExtra("isFormHome", "1");
                startActivityForResult(intent, 8);
                break;
            case R.id.tv_entry_plans:
                JumpUtil.jump(mContext, UnlimitedFaxesActivity.class);
                break;
            case R.id.tv_entry_number:
                JumpUtil.jump(mContext, GetFaxNumberActivity.class);
                break;
            case R.id.tv_entry_bonus:
                JumpUtil.jump(mContext, MyBonusActivity.class);
                break;
            case R.id.tv_entry_sender:
                JumpUtil.jump(mContext, SenderInformationActivity.class);
                break;
            case R.id.tv_entry_notify:
                JumpUtil.jump(mContext, DeliveryNotificationsActivity.class);
                break;
            case R.id.tv_entry_faq:
                JumpUtil.jump(mContext, FAQActivity.class);
                break;
        }
    }

    /**
     * A fax screen opened from here answers 8 with "tag": 1 when the fax was saved as a draft,
     * 0 when it was sent; the tab of that fax is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8 && resultCode == 8 && data != null && data.getExtras() != null) {
            showTab(data.getExtras().getInt("tag") == 1 ? 0 : 1);
        }
    }
}
