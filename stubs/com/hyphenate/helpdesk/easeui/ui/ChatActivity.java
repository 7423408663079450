// Stand-in for the Easemob help-desk SDK (vendor kefu SDK and kefu-easeui, not served): the customer-service chat
// screen; with no chat server here it shows the title and the service account only.
package com.hyphenate.helpdesk.easeui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.hyphenate.helpdesk.easeui.util.IntentBuilder;

public class ChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(IntentBuilder.EXTRA_TITLE_NAME);
        if (title != null) {
            setTitle(title);
        }
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText((title == null ? "" : title + "\n") + getIntent().getStringExtra(IntentBuilder.EXTRA_SERVICE_IM_NUMBER));
        setContentView(text);
    }
}
