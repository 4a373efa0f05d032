/*
 * Forwards a click on a chat message view to the adapter's message click listener as a file click,
 * looked up at click time; nothing happens if none is set.
 */
package listeners;

import android.view.View;

import adapter.ChatMessageAdapter;

public class AdapterClickListener implements View.OnClickListener {
    private ChatMessageAdapter adapter;

    public AdapterClickListener(ChatMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        ChatMessageAdapter.MsgClickListener listener = adapter.getMsgClickListener();
        if (listener != null) {
            listener.onFileClick(view);
        }
    }
}
