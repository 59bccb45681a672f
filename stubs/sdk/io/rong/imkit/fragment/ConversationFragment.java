/*
 * Stand-in for RongCloud IMKit's ConversationFragment: the messages of the conversation its activity was opened
 * for (rong://<package>/conversation/<type>?targetId=..), each as "sender: text" or "sender: [图片]". Showing
 * them marks them read; a click goes to the app's ConversationBehaviorListener.onMessageClick.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment {
    private Conversation.ConversationType type;
    private String targetId;
    private List<Message> messages = new ArrayList<Message>();
    private ArrayAdapter<String> adapter;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = getActivity().getIntent().getData();
        type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        // Only a plain text list is built here, with no input bar, whereas RongCloud's
        // conversation fragment also lets the user compose and send messages.
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                if (listener != null) {
                    listener.onMessageClick(getActivity(), view, messages.get(position));
                }
            }
        });
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(RongIM.ACTION_CHANGED));
        refresh();
        RongIM.getInstance().clearMessagesUnreadStatus(type, targetId);
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private void refresh() {
        messages = RongIM.getInstance().getRongIMClient().getLatestMessages(type, targetId, 100);
        adapter.clear();
        for (Message message : messages) {
            UserInfo sender = RongContext.getInstance().getUserInfoFromCache(message.getSenderUserId());
            adapter.add((sender == null ? message.getSenderUserId() : sender.getName()) + ": "
                    + ConversationListFragment.summary(message.getContent()));
        }
    }
}
