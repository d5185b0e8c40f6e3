/*
 * Renders a customer-service chat transcript in a ListView, with each message bound to one of six
 * row layouts. The row layout depends on who sent the message (chaType 0 for the service side, 1
 * for the user) and on its messagetype string. getView reuses or inflates the row and binds its
 * text, image, rating card or tip. For user text and image rows it also loads the avatar, and it
 * shows a timestamp when a message starts a new five-minute block. Touches on a row store popup
 * offsets in adapter fields, and the long-click popup then reads them, so a touch must come before
 * the long click. Star taps, comment edits, submits, deletes and resends write through MessageDao
 * or an OnResendListener and then refresh the list, while image taps index into the static
 * ServiceChatActivity.imageMessages list.
 */
package com.quamevio.dejiaassistant.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.ServiceChatActivity;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.DateUtils2;
import com.quamevio.dejiaassistant.util.DownloadQueue;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.StorageDirs;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.quamevio.dejiaassistant.view.faceview.EmojiParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvelix.im.db.BooleanCallback;
import com.welvelix.im.db.MessageDao;
import com.welvelix.im.eim.chat.ChatMessageSender;
import com.welvelix.im.eim.model.DownLoadInfo;
import com.welvelix.im.eim.model.IMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.quamevio.dejiaassistant.activity.ImagePagerActivity;

public class ChatAdapter extends BaseAdapter {
	/**
	 * Row positions stored in view tags are indexes into this list, which the adapter changes
	 * itself (deleting items, editing fields), so anyone else who changes it must call
	 * notifyDataSetChanged before those tags are used.
	 */
	private List<IMMessage> messages;// 对话内容
	LayoutInflater inflater;
	Context context;
	private ImageLoader imageLoader;
	private String chatId;
	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions imageOptions;
	/**
	 * Pixel width of the rating card: screen width minus 67dp on each side, set once in the
	 * constructor.
	 */
	int contentWidth;
	/**
	 * Pixel offsets converted from dp; popupPositionListener uses rightOffsetX for text rows and
	 * leftOffsetX for all other rows, and adds popupOffsetBottom vertically.
	 */
	private int leftOffsetX, rightOffsetX, popupOffsetBottom;
	private CommentSubmitListener commentSubmitListener;

	/**
	 * Shared by every row: popupPositionListener overwrites these on each touch and showPopupMenu
	 * reads them, so they always describe the last touched view.
	 */
	private int popupOffsetX;
	private int popupOffsetY;

	/**
	 * Tag for one rating star: starIndex is 0 to 4, position is the adapter row, and kind is 0 for
	 * the first star row (param1) or 1 for the second (param2).
	 */
	public static class ViewTag {
		public ViewTag(int index, int position, int kind) {
			this.starIndex = index;
			this.position = position;
			this.kind = kind;
		}

		public int starIndex, position, kind;
	}

	public ChatAdapter(Context context, List<IMMessage> messages, String chatId) {
		this.context = context;
		this.chatId = chatId;
		// Example: a 1080px screen at density 3 gives 1080 - 201*2 = 678px.
		contentWidth = NetworkUtil.screenWidth(context)
				- NetworkUtil.dp(context, 67) * 2;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.messages = messages;
		// 初始化popup偏移量
		popupOffsetBottom = NetworkUtil.dp(context, 61);
		rightOffsetX = NetworkUtil.dp(context, 82);
		leftOffsetX = NetworkUtil.dp(context, 41);
		// Avatars and chat images use separate placeholders for empty, failed and loading states,
		// and both are cached in memory and on disk.
		avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageForEmptyUri(R.drawable.user)
				.showImageOnFail(R.drawable.user)
				.showImageOnLoading(R.drawable.user).build();
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.bg_jiazaidejia_3)
				.showImageOnFail(R.drawable.bg_jiazaidejia_3)
				.showImageOnLoading(R.drawable.bg_jiazaidejia_3).build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the highest value getItemViewType returns plus one (0 to 5), because ListView
		// only hands back a convertView of the same type.
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		if (messages != null && messages.size() > 0) {
			IMMessage msg = messages.get(position);
			String messseagetype = msg.messagetype;
			if (msg.chaType == 0) {// 客服发送消息
				if ("0".equals(messseagetype) || "3".equals(messseagetype)
						|| "7".equals(messseagetype)
						|| "17".equals(messseagetype)
						|| "18".equals(messseagetype)) {// 文字及链接消息
					return 0;
				} else if ("2".equals(messseagetype)) {// 发送图片
					return 2;
				} else if ("6".equals(messseagetype)) {// 评论
					return 4;
				} else if ("8".equals(messseagetype)
						|| "11".equals(messseagetype)) {// 提示语
					return 5;
				}
			} else if (msg.chaType == 1) {// 用户端发送消息
				if ("0".equals(messseagetype)) {// 发送文字
					return 1;
				} else if ("2".equals(messseagetype)) {// 发送图片
					return 3;
				} else if ("6".equals(messseagetype)) {// 评价
					return 4;
				}
			}
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is computed first so that the recycled convertView, if any, already has the
		// layout this case expects.
		int viewType = getItemViewType(position);
		IMMessage message = messages.get(position);
		switch (viewType) {
		case 0:// 左边文字
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_left, null);
			}
			TextView textView = ViewCache.get(convertView, R.id.tv_content);
			String messageType = message.messagetype;
			// Plain text types go through EmojiParser; type 7 is set as raw text.
			if ("0".equals(messageType) || "17".equals(messageType)
					|| "18".equals(messageType)) {// 文字
				textView.setText(EmojiParser.parse(message.text));
			} else if ("7".equals(messageType)) {
				textView.setText(message.text);
			} else if ("3".equals(messageType)) {//4个部门链接
				String str = message.text;
				SpannableString spanableInfo = new SpannableString(str);
				int start = 0;
				int end = str.length();
				spanableInfo.setSpan(new ClickableSpan() {

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(0xff389ae7);
						ds.setUnderlineText(true);
					}

					@Override
					public void onClick(View widget) {
						// Works only while msg_state is 0. A transfer happens for leaders, or when
						// the target department is not the one id listed in the condition. Either
						// way, markCheckInSent runs afterwards.
						if (message.msg_state == 0) {
							if (AppSettings.getInstance().isLeader()
									|| !"154ec3d423a912ca3723494402e8e57c".equals(message.todeptid)) {
								ChatMessageSender.transferToDeptService(chatId,
										message);
								// The order of these ids must match R.array.service_name, because
								// the matching index selects the title. If no id matches, deptName
								// stays null and the title extra is null.
								String[] deptIDS = { "154e8074896bceb34ba7de943c28ae5d",
										"154f068f080db0fe9d9ce5347f9a3137",
										"1552524e69ac21a630f0cb840bab0955",
										"154ec3d423a912ca3723494402e8e57c" };
								String deptName = null;
								for (int i = 0; i < deptIDS.length; i++) {
									if (deptIDS[i].equals(message.todeptid)) {
										deptName = context.getResources()
												.getStringArray(R.array.service_name)[i];
										break;
									}
								}
								// Starts a new chat screen for the target department and closes
								// this one; the cast needs context to be an Activity.
								context.startActivity(new Intent(context,
										ServiceChatActivity.class).putExtra(
										"deptid", message.todeptid).putExtra(
										"title", deptName).putExtra("fromLink",
										"fromLink"));
								((Activity) context).finish();
							}
							MessageDao.markCheckInSent(chatId, null);
						} else {
							ToastUtil.showShort(context, "会话已过期");
						}
					}
				}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.setText(spanableInfo);
				// Without LinkMovementMethod the ClickableSpan would never receive the tap.
				textView.setMovementMethod(LinkMovementMethod.getInstance());
			}
			// The position tag is read back as an Integer by the touch and long-click listeners,
			// so every view given those listeners must carry one.
			textView.setTag(position);
			textView.setOnTouchListener(popupPositionListener);
			textView.setOnLongClickListener(itemLongClickListener);
			break;
		case 1:// 用户端右边文字
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_right, null);
			}
			TextView textViewRight = ViewCache.get(convertView,
					R.id.tv_content);
			textViewRight.setText(EmojiParser.parse(message.text));
			textViewRight.setTag(position);
			textViewRight.setOnTouchListener(popupPositionListener);
			textViewRight.setOnLongClickListener(itemLongClickListener);
			View progressBar = ViewCache.get(convertView, R.id.progress_bar);
			View loadFailView = ViewCache.get(convertView, R.id.iv_load_fail);
			// May switch a stale pending message to failed and persist that change while the row
			// is being drawn.
			updateSendState(message, progressBar, loadFailView);
			break;
		case 2:// 左边图片
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_img_left, null);
			}
			ImageView imageLeft = ViewCache.get(convertView, R.id.iv_img);
			String imageUrl = message.img;
			String imageDisPlayUrl;
			// Uses the cached file if it has already been downloaded. Otherwise it queues a
			// download and shows the remote URL for now. An empty URL shows the empty-URI
			// placeholder.
			if (!TextUtils.isEmpty(imageUrl)) {
				File file = StorageDirs.getChatImageFile(imageUrl);
				if (!file.exists()) {
					DownloadQueue.startDownload(new DownLoadInfo(imageUrl, 0));
					imageDisPlayUrl = imageUrl;
				} else {
					imageDisPlayUrl = "file://" + file.getAbsolutePath();
				}
			} else {
				imageDisPlayUrl = "";
			}
			imageLoader.displayImage(imageDisPlayUrl, imageLeft, imageOptions);
			View llImg = ViewCache.get(convertView, R.id.ll_img);
			imageLeft.setTag(position);
			llImg.setTag(position);
			imageLeft.setOnClickListener(imageClickListener);
			llImg.setOnClickListener(imageClickListener);
			imageLeft.setOnTouchListener(popupPositionListener);
			imageLeft.setOnLongClickListener(itemLongClickListener);
			break;
		case 3:// 右边图片
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_img_right, null);
			}
			progressBar = ViewCache.get(convertView, R.id.progress_bar);
			loadFailView = ViewCache.get(convertView, R.id.iv_load_fail);
			updateSendState(message, progressBar, loadFailView);
			ImageView imageRgiht = ViewCache.get(convertView, R.id.iv_img);
			// User-sent images are always shown from their local path, never from a remote URL.
			imageLoader.displayImage(
					"file://"
							+ NetworkUtil.getLocalImagePath(message.img_local),
					imageRgiht,imageOptions );
			llImg=ViewCache.get(convertView, R.id.ll_img);
			imageRgiht.setTag(position);
			llImg.setTag(position);
			imageRgiht.setOnClickListener(imageClickListener);
			llImg.setOnClickListener(imageClickListener);
			imageRgiht.setOnTouchListener(popupPositionListener);
			imageRgiht.setOnLongClickListener(itemLongClickListener);
			break;
		case 4:// 评论
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_comment, null);
			}

			TextView tv_1 = ViewCache.get(convertView, R.id.tv_1);
			TextView tv_2 = ViewCache.get(convertView, R.id.tv_2);
			TextView tv_3 = ViewCache.get(convertView, R.id.tv_3);
			// Font sizes scale with card width: for a 678px card, 678*0.062 ≈ 42px and 678*0.055 ≈
			// 37px.
			tv_1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (contentWidth * 0.062));
			tv_2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (contentWidth * 0.055));
			tv_3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (contentWidth * 0.055));

			ImageView bgComment = ViewCache.get(convertView, R.id.iv_comment_bg);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bgComment.getLayoutParams();
			params.width = contentWidth;
			// The background keeps a 3:1 shape, so a 678px-wide card is 223px high.
			params.height = (int) (contentWidth * 0.33);
			bgComment.setLayoutParams(params);
			// msg_state here: 0 means still open for rating, 1 means expired, 2 means already
			// submitted; each picks its own background.
			if (2 == message.msg_state) {// 已提交
				bgComment
						.setImageResource(R.drawable.pingjia_bg_yitijiao);
			} else if (message.msg_state == 0) {
				bgComment.setImageResource(R.drawable.pingjia_bg_moren);
			} else if (1 == message.msg_state) {// 过期
				bgComment.setImageResource(R.drawable.pingjia_bg_shixiao);
			}
			ImageView[] ivTrue = new ImageView[5];
			ivTrue[0] = ViewCache.get(convertView, R.id.iv_1_01);
			ivTrue[1] = ViewCache.get(convertView, R.id.iv_1_02);
			ivTrue[2] = ViewCache.get(convertView, R.id.iv_1_03);
			ivTrue[3] = ViewCache.get(convertView, R.id.iv_1_04);
			ivTrue[4] = ViewCache.get(convertView, R.id.iv_1_05);
			for (int i = 0; i < ivTrue.length; i++) {
				// New tags are built on every bind so recycled stars point at the current row.
				ivTrue[i].setTag(new ViewTag(i, position, 0));
				ivTrue[i].setOnClickListener(starClickListener);
			}
			ImageView[] tvService = new ImageView[5];
			tvService[0] = ViewCache.get(convertView, R.id.iv_2_01);
			tvService[1] = ViewCache.get(convertView, R.id.iv_2_02);
			tvService[2] = ViewCache.get(convertView, R.id.iv_2_03);
			tvService[3] = ViewCache.get(convertView, R.id.iv_2_04);
			tvService[4] = ViewCache.get(convertView, R.id.iv_2_05);
			for (int i = 0; i < tvService.length; i++) {
				tvService[i].setTag(new ViewTag(i, position, 1));
				tvService[i].setOnClickListener(starClickListener);
			}

			// param1 and param2 hold the two star counts as strings; an empty or non-numeric value
			// counts as 0.
			int tv1Num = 0, tv2Num = 0;
			if (!StringUtil.isEmpty(message.param1)) {
				try {
					tv1Num = Integer.parseInt(message.param1 );
				} catch (Exception e) {
				}
			}
			if (!StringUtil.isEmpty(message.param2)) {
				try {
					tv2Num = Integer.parseInt(message.param2 );
				} catch (Exception e) {
				}
			}
			// The first N stars are filled: with tv1Num = 3, stars 0 to 2 get star01 and stars 3
			// and 4 get star02. An expired card shows all stars empty, and any count of 5 or more
			// fills all of them.
			for (int i = 0; i < ivTrue.length; i++) {
				if (tv1Num == 0 || message.msg_state == 1) {
					ivTrue[i].setImageResource(R.drawable.star02);
				} else {
					if (i > tv1Num - 1) {
						ivTrue[i].setImageResource(R.drawable.star02);
					} else {
						ivTrue[i].setImageResource(R.drawable.star01);
					}
				}
			}
			for (int i = 0; i < tvService.length; i++) {
				if (tv2Num == 0 || message.msg_state == 1) {
					tvService[i].setImageResource(R.drawable.star02);
				} else {
					if (i > tv2Num - 1) {
						tvService[i].setImageResource(R.drawable.star02);
					} else {
						tvService[i].setImageResource(R.drawable.star01);
					}
				}
			}
			TextView tvComment = ViewCache.get(convertView, R.id.tv_comment);
			// An expired card hides its comment text; the stored text is left unchanged.
			if (message.msg_state == 1) {
				tvComment.setText("");
			} else {
				tvComment.setText(message.text);
			}
			tvComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The dialog opens only while the card is open (state 0).
					if (1 != message.msg_state
							&& 2 != message.msg_state) {
						showCommentDialog(position);
					}
				}
			});

			TextView tvSubmit = ViewCache.get(convertView, R.id.tv_submit);

			// Submit is disabled for expired and submitted cards and hidden, together with the
			// comment, once submitted.
			if (1 == message.msg_state || 2 == message.msg_state) {
				tvSubmit.setEnabled(false);
			} else {
				tvSubmit.setEnabled(true);
			}
			// The single shared submit listener reads the message back from this tag.
			tvSubmit.setTag(message);
			tvSubmit.setOnClickListener(getCommentSubmitListener());
			if (2 == message.msg_state) {
				tvComment.setVisibility(View.GONE);
				tvSubmit.setVisibility(View.GONE);
			} else {
				tvComment.setVisibility(View.VISIBLE);
				tvSubmit.setVisibility(View.VISIBLE);
			}
			break;
		case 5:// 提示语
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_tip, null);
			}
			TextView tvTip = ViewCache.get(convertView, R.id.tv_content);
			if ("8".equals(message.messagetype)) {
				String temp = message.text;
				// The link covers the last occurrence of the four-character phrase "结束会话", from
				// index n to n + 4.
				int n = temp.lastIndexOf("结束会话");
				SpannableString spanableInfo = new SpannableString(temp);
				spanableInfo.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(0xff389ae7);
						ds.setUnderlineText(true);
					}

					@Override
					public void onClick(View widget) {
						// Ending the session asks for confirmation first, and only while the tip
						// is still active (state 0).
						if (message.msg_state == 0) {
							DialogFactory.getInstance().showMessage(context , "",
									"确定结束会话？", new DialogCallback() {
										@Override
										public void onResult(int which) {
											if (which == DialogInterface.BUTTON_POSITIVE) {
												ChatMessageSender.endSession(chatId );
											}
										}
									});
						} else {
							ToastUtil.showShort(context, "会话已过期");
						}
					}
				}, n, n + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvTip.setText(spanableInfo);
				tvTip.setMovementMethod(LinkMovementMethod.getInstance());
			} else if ("11".equals(message.messagetype)) {
				tvTip.setText(message.text);
			}
			break;
		}
		// Rating cards and tips have no avatar. Only user messages load the logged-in user's
		// avatar, and service rows keep whatever image the layout provides.
		if (viewType != 4 && viewType != 5) {
			ImageView avatar = ViewCache.get(convertView, R.id.iv_head);
			if (1 == message.chaType) {
				imageLoader.displayImage(AppSettings.getInstance().getUserInfo().getAvatarUrl(), avatar, avatarOptions);
			}
		}

		// The first row always shows its time. Other rows hide it when 0 ≤ gap < 300000 ms.
		// Example: a previous time of 1,000,000 and a current time of 1,200,000 gives a gap of
		// 200000, so the time is hidden. A current time of 1,400,000 gives 400000, so it is shown,
		// and so does a negative gap.
		TextView timeTextView = ViewCache.get(convertView, R.id.tv_time);
		try {
			long msgTime = Long.parseLong(message.time);
			if (position != 0) {
				long lastMsgTime = Long.parseLong(messages.get(position - 1).time);
				if ((msgTime - lastMsgTime) < 300000
						&& (msgTime - lastMsgTime) >= 0) {// 聊天5分钟时间
					timeTextView.setVisibility(View.GONE);
				} else {
					timeTextView.setText(DateUtils2.formatDateTime(msgTime));
					timeTextView.setVisibility(View.VISIBLE);
				}
			} else {
				timeTextView.setText(DateUtils2.formatDateTime(msgTime));
				timeTextView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}

		return convertView;
	}

	/**
	 * 评论提交
	 */
	private class CommentSubmitListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			final IMMessage message = (IMMessage) view.getTag();
			if (1 == message.msg_state || 2 == message.msg_state) {
				return;
			}
			if (StringUtil.isEmpty(message.param1) || StringUtil.isEmpty(message.param2)) {
				ToastUtil.showShort(context, "亲，您还未进行评分！");
				return;
			}
			MessageDao.convertToChat(message , new BooleanCallback() {
						@Override
						public void onResult(boolean ret) {
							if (ret) {
								ChatMessageSender.sendEvaluation(chatId,  message);
							}
						}
					});
		}
	}

	/**
	 * Created lazily and shared by every rating card; the message comes from the clicked view's
	 * tag, not from the listener.
	 */
	private CommentSubmitListener getCommentSubmitListener() {
		if(this.commentSubmitListener == null) {
			commentSubmitListener = new CommentSubmitListener();
		}
		return commentSubmitListener;
	}

	/**
	 * send_state 0 means pending, 1 sent, 2 failed. A pending text older than 30 s, or a pending
	 * image older than 80 s, is marked failed and saved. Example: a text sent at t and drawn at t
	 * + 31000 gives 31000 > 30000, so it fails. Other types, or an unparseable time, stay pending.
	 */
	public void updateSendState(IMMessage message, View progressBar, View loadFailView) {
		boolean isError = false;
		switch (message.send_state) {
		case 0:
			try {
				long sendTime = Long.parseLong(message.time);
				if ("0".equals(message.messagetype)) {//文字
					if (System.currentTimeMillis() - sendTime > 30 * 1000) {
						isError = true;
					}
				} else if ("2".equals(message.messagetype)) {//图片
					if (System.currentTimeMillis() - sendTime > 80 * 1000) {
						isError = true;
					}
				}
			} catch (Exception e) {
			}
			if (isError) {
				progressBar.setVisibility(View.INVISIBLE);
				loadFailView.setVisibility(View.VISIBLE);
				message.send_state = 2;
				MessageDao.updateSendState( message , null);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				loadFailView.setVisibility(View.INVISIBLE);
			}
			break;
		case 1:
			progressBar.setVisibility(View.INVISIBLE);
			loadFailView.setVisibility(View.INVISIBLE);
			break;
		case 2:
			progressBar.setVisibility(View.INVISIBLE);
			loadFailView.setVisibility(View.VISIBLE);
			break;
		}
		// The resend listener is attached in every state but only acts on failed messages.
		loadFailView.setTag(message);
		loadFailView.setOnClickListener(resendClickListener);
	}

	/**
	 * Turns the tapped star's zero-based index into a 1 to 5 rating: the third star (index 2)
	 * stores "3". The in-memory message changes right away, only the matching field is saved, and
	 * the list refreshes only if the save succeeds.
	 */
	private View.OnClickListener starClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ViewTag viewTag = (ViewTag) view.getTag();
			int index = viewTag.starIndex;
			int position = viewTag.position;
			int sateIndex = viewTag.kind;
			final IMMessage message = messages.get(position);
			if (1 == message.msg_state || 2 == message.msg_state) {// 已过期或已提交
				return;
			}
			if (sateIndex == 0) {
				index += 1;
				message.param1 = "" + index;
				MessageDao.updateFields(message, new BooleanCallback() {
					@Override
					public void onResult(boolean ret ) {
						if (ret) {
							notifyDataSetChanged();
						}
					}
				}, "param1");
			} else if (1 == sateIndex) {
				index += 1;
				message.param2 = "" + index;
				MessageDao.updateFields(message, new BooleanCallback() {
					@Override
					public void onResult(boolean ret ) {
						if (ret) {
							notifyDataSetChanged();
						}
					}
				}, "param2");
			}
		}
	};

	/**
	 * After the user confirms, the message is handed to the registered OnResendListener; if none
	 * is set, confirming does nothing.
	 */
	private View.OnClickListener resendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final IMMessage message = (IMMessage) v.getTag();
			if (2 == message.send_state) {
				DialogFactory.getInstance().showMessage(context, "", "重发该消息？",
						new DialogCallback() {
							@Override
							public void onResult(int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									if (resendListener != null ) {
										resendListener.onResend( message );
									}
								}
							}
						});
			}
		}
	};
	private OnResendListener resendListener;

	public void setResendListener(OnResendListener resendListener ) {
		this.resendListener =  resendListener;
	}

	/**
	 * Implemented by the host so that it, not the adapter, performs the actual resend of a failed
	 * message.
	 */
	public static interface OnResendListener {
		void onResend( IMMessage message);
	}
	

	/**
	 * Returns false so the touch still reaches long-click detection. It records where the popup
	 * should appear relative to the touched view. Example: view at window (100, 500), height 200,
	 * touch at raw (400, 600), text row with rightOffsetX 246 and popupOffsetBottom 183 → X = 54,
	 * Y = 283.
	 */
	private View.OnTouchListener popupPositionListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int position = (Integer) view.getTag();
			int viewType=getItemViewType(position);
			int[] location = new int[2];
			view.getLocationInWindow(location);
			int x = location[0];
			int y = location[1];
			int vw = (int) event.getRawX();
			int vh =  (int) event.getRawY();
			int viewHeight = view.getBottom()-view.getTop();
			int offs=leftOffsetX;
			offs=(viewType == 0 || 1 == viewType)?rightOffsetX:leftOffsetX;
			popupOffsetX = vw-x-offs;
			popupOffsetY = y + viewHeight - vh + popupOffsetBottom;
			return false;
		}
	};
	
	private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View view) {
			int position = (Integer) view.getTag();	
			IMMessage message = messages.get(position);
			int viewType=getItemViewType(position);
			// Text rows get kind 2 (copy and delete); image and other rows get kind 1 (delete
			// only).
			int kind = (viewType == 0 || 1 == viewType) ? 2 : 1;
			showPopupMenu(view, position, kind);
			return true;
		}
	}; 
	
	
	/**
	 * Builds a focusable popup anchored under the view, then moved up by popupOffsetY and across
	 * by popupOffsetX from the last touch. The transparent background gives the window a drawable,
	 * which PopupWindow relies on to close when the user touches outside it.
	 */
	private void showPopupMenu(View view, final int position, final int kind) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.pop_window, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0x00, 0x00, 0x00, 0x00)));
		TextView tvDelete = ViewCache.get(contentView, R.id.tv_delete );
		View tvCopy = ViewCache.get(contentView, R.id.tv_copy);
		if (kind == 1) {
			tvCopy.setVisibility(View.GONE);
		} else {
			tvCopy.setVisibility(View.VISIBLE);
			tvCopy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IMMessage msg = messages.get(position);
					String temp = msg.text;
					ClipboardManager c = null;
					c = (ClipboardManager) context
							.getSystemService(ServiceChatActivity.CLIPBOARD_SERVICE);
					// Copies the emoji-parsed form of the message text and closes the popup.
					c.setText(EmojiParser.parse(temp));
					ToastUtil.showShort(context, "已复制");
					popupWindow.dismiss();
				}
			});
		}
		tvDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final IMMessage msg1 = messages.get(position);
				// Deletes by msgId. On success, an image message is also removed from the static
				// imageMessages list, so pager indexes stay aligned, and then the row is removed
				// by the position captured when the popup opened. The popup closes whether or not
				// the delete succeeded.
				MessageDao.deleteByMsgId(msg1.msgId, new BooleanCallback() {
					
					@Override
					public void onResult(boolean ret) {
						if (ret) {
							if (msg1.messagetype.equals("2")) {
								for (IMMessage msg : ServiceChatActivity.imageMessages) {
									if (msg1.msgId.equals(msg.msgId)) {
										ServiceChatActivity.imageMessages.remove(msg);
										break;
									}
								}
							}
							messages.remove(position);
							ChatAdapter.this.notifyDataSetChanged();
						}
						popupWindow.dismiss();
					}
				} );
			}
		});
		popupWindow.showAsDropDown(view,popupOffsetX , -popupOffsetY);
	}
	/**
	 * Builds the pager list from every known image message, using the remote URL when present and
	 * the local file otherwise. It opens ImagePagerActivity at the tapped message's index in that
	 * list.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			int index = findServiceChatIndex(position);
				ArrayList<String> imgs = new ArrayList<String>();
				for (IMMessage m : ServiceChatActivity.imageMessages)
					imgs.add(TextUtils.isEmpty(m.img) ? "file://" + NetworkUtil.getLocalImagePath(m.img_local) : m.img);
				Intent intent = new Intent(context,
						ImagePagerActivity.class);
				intent.putStringArrayListExtra("imgs", imgs);
				intent.putExtra("type", 2);
				intent.putExtra("position", index);
				context.startActivity(intent);
			
		}

		
	};
	/**
	 * Linear search by msgId; returns -1 if the row's message is not in imageMessages.
	 */
	private int findServiceChatIndex(int position) {
		IMMessage message = messages.get(position);
		List<IMMessage> list = ServiceChatActivity.imageMessages;
		for(int i = 0; i < list.size(); i++) {
			if(list.get(i).msgId.equals(message.msgId)) {
				return i;
			}
		}
		return -1;
	}
	

	/**
	 * Opens a bottom, full-width dialog to edit the rating comment. The watcher keeps the text to
	 * at most 140 characters: pasting 150 characters truncates it to 140 and turns the tip red,
	 * otherwise the tip shows a count like "12/140".
	 */
	public void showCommentDialog(final int position) {
		final IMMessage message = messages.get(position);
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View view = inflater.inflate(R.layout.comment_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_DARK).create();
		View v = inflater.inflate(R.layout.comment_dialog, null);
		dialog.setView(v);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		final EditText etComment = (EditText) view
				.findViewById(R.id.et_comment);

		TextView tvSubmit = view.findViewById(R.id.tv_submit);
		TextView tvCancel = view.findViewById(R.id.tv_cancle);
		final TextView tvtip = view.findViewById(R.id.tv_tip);

		etComment.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextUpdated(CharSequence s, int start, int before,
					int count) {
				String tempStr = etComment.getText().toString();
				if (tempStr.length() > 140) {
					etComment.setText(tempStr.substring(0, 140));
					etComment.setSelection(etComment.getText().toString().length());
					tvtip.setTextColor(context.getResources().getColor(
							R.color.red));
					tvtip.setText("字数超过限制");
				} else {
					tvtip.setTextColor(context.getResources().getColor(
							R.color.bg_gray_3));
					tvtip.setText(tempStr.length() + "/140");
				}
			}
		});

		// Set after the watcher is attached, so the counter reflects the existing comment as soon
		// as the dialog opens.
		etComment.setText(message.text);
		etComment.setSelection(etComment.getText().toString().length());
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the text field is saved; the list refreshes on success, and the dialog
				// closes in either case.
				message.text = etComment.getText().toString();
				MessageDao.updateFields(message, new BooleanCallback() {
					@Override
					public void onResult( boolean ret ) {
						if (ret) {
							notifyDataSetChanged();
							dialog.dismiss();
						}
						dialog.dismiss();
					}
				}, "text");
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		// The dialog is stretched to the full screen width, then shown again and pinned to the
		// bottom edge.
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = NetworkUtil.screenWidth(context);
		window.setAttributes(layoutParams);
		dialog.show();
		window.setGravity(Gravity.BOTTOM);
	}
}
