/*
 * Lists friend notifications and lets the user accept pending invitations. getView maps each
 * message's status to a row: an accepted-by-them text with no button, an enabled Agree button, or
 * a disabled Agreed button. Clicking Agree runs acceptInvitation, which calls the chat server on a
 * worker thread. On success it changes the message's status in place, saves it through
 * InviteMessgeDao and redraws on the UI thread.
 */
package com.synolix.lfy.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.synolix.lfy.R;
import com.synolix.lfy.db.InviteMessgeDao;
import com.synolix.lfy.domain.InviteMessage;
import com.synolix.lfy.domain.InviteMessage.InviteMesageStatus;
import com.synolix.lfy.utils.UserUtils;

import java.util.List;

/**
 * 好友通知：邀请（可点"同意"）、我已同意的邀请、对方同意了我的邀请
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {

	/**
	 * The context must be an Activity: the constructor cast fails otherwise, and runOnUiThread and
	 * the progress dialog need one.
	 */
	private final Activity activity;

	public NewFriendsMsgAdapter(Context context, int textViewResourceId, List<InviteMessage> objects) {
		super(context, textViewResourceId, objects);
		activity = (Activity) context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.row_invite_msg, parent, false);
		}
		final InviteMessage msg = getItem(position);
		UserUtils.setUserAvatar(activity, msg.getFrom(), (ImageView) convertView.findViewById(R.id.avatar));
		((TextView) convertView.findViewById(R.id.name)).setText(msg.getFrom());
		TextView message = (TextView) convertView.findViewById(R.id.message);
		Button status = (Button) convertView.findViewById(R.id.user_state);
		// BEAGREED shows fixed text and no button. The other two statuses show the invitation
		// reason with the button.
		if (msg.getStatus() == InviteMesageStatus.BEAGREED) {
			message.setText(R.string.invite_be_agreed);
			status.setVisibility(View.GONE);
		} else {
			message.setText(msg.getReason());
			status.setVisibility(View.VISIBLE);
			boolean invited = msg.getStatus() == InviteMesageStatus.BEINVITEED;
			status.setText(invited ? R.string.invite_agree : R.string.invite_agreed);
			// The button is disabled for AGREED, so the listener below only fires while the
			// invitation is still pending.
			status.setEnabled(invited);
			// The listener is rebound on every bind because rows are recycled and must capture
			// this row's message.
			status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					acceptInvitation(msg);
				}
			});
		}
		return convertView;
	}

	/** 在后台同意邀请，成功后把通知改为"已同意"并存入数据库 */
	private void acceptInvitation(final InviteMessage msg) {
		// The dialog cannot be closed by tapping outside it, so it stays up until the worker
		// finishes on either path.
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setMessage(activity.getString(R.string.invite_agreeing));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// The network call runs off the main thread. If it throws, the status and the
					// database stay unchanged and the row keeps its Agree button.
					EMChatManager.getInstance().acceptInvitation(msg.getFrom());
					// This is the same object held in the adapter's list, so changing it here is
					// what makes the redraw show Agreed.
					msg.setStatus(InviteMesageStatus.AGREED);
					new InviteMessgeDao(activity).updateMessage(msg);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							notifyDataSetChanged();
						}
					});
				} catch (final Exception e) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							// The failure toast appends the exception's own message to the fixed
							// prefix.
							Toast.makeText(activity, activity.getString(R.string.invite_agree_failed) + e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
}
