/*
 * Handles a long press on a chat message view by handing the view to the adapter's listener for
 * copying text.
 */
package ui.input;

import android.content.Context;
import android.view.View;

import adapter.ChatMessageAdapter;

public class LongClickHandler implements View.OnLongClickListener {

	private ChatMessageAdapter target;

	public LongClickHandler(Context context, ChatMessageAdapter target) {
		this.target = target;
	}

	@Override
	public boolean onLongClick(View v) {
		ChatMessageAdapter.MsgClickListener l = target.getMsgClickListener();
		// Returning true consumes the long press; with no listener, false lets the view's default
		// handling run.
		if (l != null) {
			l.onCopyText(v);
			return true;
		} else {
			return false;
		}
	}
}
