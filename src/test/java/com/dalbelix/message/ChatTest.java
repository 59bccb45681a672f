package com.dalbelix.message;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.SuoFangActivity;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.activity.home.rongchat.ConversationActivity;
import com.dalbelix.activity.main.MainActivity;
import com.dalbelix.bean.ImageList;
import com.dalbelix.chat.DemoContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import static com.dalbelix.message.Chats.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Chats through the chat stand-in: the conversation list, a chat's title and pictures, the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void conversationListShowsTheNamesAndAvatarsTheProviderFetchesAndOpensTheChat() throws Exception {
        // Fresh users mean no other test's conversations show up in this list.
        JSONObject me = newUser("韩梅梅");
        JSONObject other = newUser("李雷");
        String otherId = other.getString("rongyunId");
        // The message is inserted before logIn, as if it had arrived while the app was closed.
        receive(me, otherId, TextMessage.obtain("在吗"));
        logIn(me);
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        Screens.waitForText(screen, "在吗");
        Screens.waitForText(screen, "李雷");
        // Once the list shows the sender's name, DemoContext must hold the backend's portrait URL
        // for that sender.
        assertEquals(other.getString("headPortrait"), DemoContext.getInstance().getUserInfoById(otherId).getPortraitUri().toString());

        clickRow(screen, "李雷");
        // chat() checks the started view intent names this target, then builds the conversation
        // screen from that intent.
        ConversationActivity chat = chat(screen, otherId);
        Screens.waitForText(chat, "李雷");
        // Messages in the chat show as sender name, colon and text.
        Screens.waitForText(chat, "李雷: 在吗");
    }

    @Test
    public void aChatWithASellerIsTitledWithTheStoreAndAPictureOpensTheViewer() throws Exception {
        JSONObject me = newUser("林涛");
        // A seller's chat id: the list and the title must show the store's name rather than a
        // user's.
        receive(me, "seller_s2", new ImageMessage(Uri.parse("http://images.example/menu_s2.png")));
        logIn(me);
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        Screens.waitForText(screen, "[图片]");
        clickRow(screen, "川味小厨");
        ConversationActivity chat = chat(screen, "seller_s2");
        Screens.waitForText(chat, "川味小厨");
        clickRow(chat, "川味小厨: [图片]");
        // Clicking the picture starts the viewer with a list of images, the first holding the
        // message's URL.
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(SuoFangActivity.class.getName(), viewer.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<ImageList> pictures = (ArrayList<ImageList>) viewer.getSerializableExtra("PicListBean");
        assertEquals("http://images.example/menu_s2.png", pictures.get(0).imageUrl);
    }

    @Test
    public void unreadMessagesShowOnMainActivitysBadgeUntilTheChatIsRead() throws Exception {
        JSONObject me = newUser("马东");
        String otherId = newUser("马西").getString("rongyunId");
        receive(me, otherId, TextMessage.obtain("一"));
        receive(me, otherId, TextMessage.obtain("二"));
        logIn(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The badge is not there at once, so the test waits for it to exist before casting.
        Screens.until(() -> main.findViewById(R.id.tv_red) != null);
        final TextView badge = (TextView) main.findViewById(R.id.tv_red);
        // Two received messages give a visible count of 2.
        Screens.until(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));

        // Opening the chat marks it read, and the badge in the still-running MainActivity must
        // hide.
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, chatIntent(otherId)).setup().get();
        Screens.waitForText(chat, "马西");
        Screens.until(() -> badge.getVisibility() == View.GONE);
    }
}
