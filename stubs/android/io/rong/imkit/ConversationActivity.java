/*
 * Stand-in for RongCloud's IM kit, which no registry serves: a plain screen built in code. With a
 * target it shows the private conversation with that user and sends what is typed; without one it
 * lists the users this user has talked with. Not the library's code.
 */
package io.rong.imkit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Message;

public class ConversationActivity extends Activity {
    static final String EXTRA_TARGET_ID = "targetId";
    static final String EXTRA_TITLE = "title";

    private String targetId;
    private ArrayAdapter<String> rows;
    private List<String> targets = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetId = getIntent().getStringExtra(EXTRA_TARGET_ID);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setText(targetId == null ? "会话列表" : getIntent().getStringExtra(EXTRA_TITLE) + " " + targetId);
        root.addView(title);
        ListView list = new ListView(this);
        rows = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(rows);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (targetId == null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RongIM.getInstance().startPrivateChat(ConversationActivity.this, targets.get(position), "发起聊天");
                }
            });
        } else {
            final EditText input = new EditText(this);
            input.setHint("输入消息");
            root.addView(input);
            Button send = new Button(this);
            send.setText("发送");
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = input.getText().toString().trim();
                    if (text.length() > 0) {
                        RongIM.send(targetId, text);
                        input.setText("");
                    }
                }
            });
            root.addView(send);
        }
        setContentView(root);
        RongIM.setOnConversationChanged(new Runnable() {
            @Override
            public void run() {
                showRows();
            }
        });
        showRows();
    }

    private void showRows() {
        rows.clear();
        targets.clear();
        for (Message m : RongIM.getMessages()) {
            if (targetId == null) {
                if (!targets.contains(m.getTargetId())) {
                    targets.add(m.getTargetId());
                    rows.add(m.getTargetId());
                }
            } else if (targetId.equals(m.getTargetId())) {
                rows.add((m.isSent() ? "我: " : "对方: ") + m.getContent());
            }
        }
    }

    @Override
    protected void onDestroy() {
        RongIM.setOnConversationChanged(null);
        super.onDestroy();
    }
}
