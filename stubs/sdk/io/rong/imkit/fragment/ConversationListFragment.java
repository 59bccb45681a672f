/*
 * Stand-in for RongCloud IMKit's ConversationListFragment: a plain list of the current user's conversations,
 * each with the other side's portrait and name (from the app's UserInfoProvider, through RongContext), the
 * latest message and the unread count. A click goes to the app's ConversationListBehaviorListener, else it
 * opens the conversation. The list loads after the view is made, as the SDK's loads asynchronously.
 */
package io.rong.imkit.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Every conversation of the current user is listed, whatever uri was set; in IMKit the uri's query
 * picks which conversation types the list shows and whether they are grouped.
 */
public class ConversationListFragment extends Fragment {
    private Uri uri;
    private List<Conversation> conversations = new ArrayList<Conversation>();
    private BaseAdapter adapter;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return conversations.size();
            }

            @Override
            public Object getItem(int position) {
                return conversations.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return row(conversations.get(position));
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = conversations.get(position);
                RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
                if (listener == null || !listener.onConversationClick(getActivity(), view, uiConversation(conversation))) {
                    RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                            conversation.getTargetId(), title(conversation));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
                // When no listener takes the long click, this stub does nothing; IMKit then offers
                // its own actions for the conversation, such as removing it from the list.
                return listener != null && listener.onConversationLongClick(getActivity(), view,
                        uiConversation(conversations.get(position)));
            }
        });
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(RongIM.ACTION_CHANGED));
        listView.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    private void refresh() {
        conversations = RongIM.getInstance().getRongIMClient().getConversationList();
        adapter.notifyDataSetChanged();
    }

    private View row(Conversation conversation) {
        Context context = getActivity();
        UserInfo info = RongContext.getInstance().getUserInfoFromCache(conversation.getTargetId());
        LinearLayout row = new LinearLayout(context);
        row.setPadding(20, 20, 20, 20);
        ImageView portrait = new ImageView(context);
        row.addView(portrait, new LinearLayout.LayoutParams(96, 96));
        if (info != null && info.getPortraitUri() != null) {
            Glide.with(context).load(info.getPortraitUri()).into(portrait);
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(20, 0, 20, 0);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView name = new TextView(context);
        name.setText(title(conversation));
        texts.addView(name);
        TextView latest = new TextView(context);
        latest.setText(summary(conversation.getLatestMessage()));
        texts.addView(latest);
        TextView unread = new TextView(context);
        unread.setText(conversation.getUnreadMessageCount() > 0 ? String.valueOf(conversation.getUnreadMessageCount()) : "");
        row.addView(unread);
        return row;
    }

    /** The title a row shows: the other side's name, else the target id. */
    private static String title(Conversation conversation) {
        UserInfo info = RongContext.getInstance().getUserInfoFromCache(conversation.getTargetId());
        return info == null ? conversation.getTargetId() : info.getName();
    }

    private static UIConversation uiConversation(Conversation conversation) {
        return new UIConversation(conversation.getTargetId(), conversation.getConversationType(), title(conversation));
    }

    /** What a message shows in a list: its text, or [图片] for a picture. */
    static String summary(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        }
        return content instanceof ImageMessage ? "[图片]" : "";
    }
}
