package com.miretro.pjs.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.base.Params.ReHandler;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.entity.res.pjl.GetBuyDraftDetails;
import com.miretro.pjs.entity.res.txl.GetMessages;
import com.miretro.pjs.entity.res.txl.IMSession;
import com.miretro.pjs.ui.adapter.MessageAdapter;
import com.miretro.pjs.ui.widget.AlertDialogBuilder;
import com.miretro.pjs.ui.widget.ImageSelectDialog;
import com.miretro.pjs.util.CryptUtil;
import com.miretro.pjs.util.JsonUtil;

/**
 * Shows a buy-draft's details above a paged message thread about it, and lets the user send text
 * and an image into the thread. initObj either takes handed-over draft details and builds the
 * IMSession locally, or takes a handed-over IMSession and fetches the details with getDetail. The
 * session's id keys every getMessages and sendMessage request. Paging uses the inherited page and
 * size fields: pull-down increments page and appends, while pull-up and a successful send reset to
 * page 1 and replace the list. The picked image's Uri lives in ivPhote's tag.
 */
public class BuyDHActivity extends BaseActivity implements OnRefreshListener2<ListView>
{
	@InjectView(id = R.id.ptrlv)
	PullToRefreshListView ptrlv;
	private ListView listView;
	private MessageAdapter adapter;

	@InjectView(id = R.id.iv)
	private ImageView ivBuy;
	@InjectView(id = R.id.tvBankType)
	private TextView tvBankType;
	@InjectView(id = R.id.tvCreateTime)
	private TextView tvCreateTime;
	@InjectView(id = R.id.tvUpperDate)
	private TextView tvUpperDate;
	@InjectView(id = R.id.tvValidDate)
	private TextView tvValidDate;
	@InjectView(id = R.id.tvLowerDate)
	private TextView tvlowerDate;
	@InjectView(id = R.id.tvAmount)
	private TextView tvAmount;

	@InjectView(id = R.id.etContent)
	private EditText etContent;
	@InjectView(id = R.id.ivPhote)
	private ImageView ivPhote;
	@InjectView(id = R.id.tvSend)
	private View tvSend;

	@InjectView(id = R.id.tvRemark)
	private TextView tvRemark;
	@InjectView(id = R.id.llRemark)
	private View llRemark;

	private ImageSelectDialog imageSelectDialog;

	/**
	 * Identifies the thread; its session id and record id go into every message request.
	 */
	private IMSession session;
	/**
	 * Draft shown in the header, either handed over or filled in by getDetail's response.
	 */
	private GetBuyDraftDetails detail;
	private Dialog deleteImageDialog;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState)
	{
		initActionBar();
		initObj();
		// initObj leaves session null only after it has shown an error and called finish, so setup
		// stops here.
		if (session == null)
			return;
		initImageView();
		initListView();
		initSpecial();
		imageSelectDialog = new ImageSelectDialog(this);
		// Confirming restores the placeholder and clears the tag; the click handler and the send
		// step both read a null tag as "no image".
		deleteImageDialog = AlertDialogBuilder.build(this, "确定删除图片？", new Runnable()
		{
			@Override
			public void run()
			{
				ivPhote.setImageResource(R.drawable.photo);
				ivPhote.setTag(null);
			}
		});
		// First load runs with clear set, so the list starts empty and both pull directions are
		// enabled.
		getData(true);
	}

	private void initSpecial()
	{
		// Users of type 100 or 101, or a user whose uid equals the session's getFormUidStr value,
		// get the buy image instead of the layout default.
		if (O.getUser().getUsertype() == 100 || O.getUser().getUsertype() == 101 || session.getFormUidStr().equals(O.getUser().getUid()))
		{
			ivBuy.setImageResource(R.drawable.buy);
		}
	}

	private void initListView()
	{
		ptrlv.setMode(Mode.BOTH);
		ptrlv.setOnRefreshListener(this);
		listView = ptrlv.getRefreshableView();
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
	}

	private void initImageView()
	{
		ivPhote.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A null tag means no image is chosen yet, so a tap opens the picker; otherwise
				// the tap asks to delete the chosen image.
				if (ivPhote.getTag() == null)
				{
					imageSelectDialog.show();
				} else
				{
					deleteImageDialog.show();
				}
			}
		});
		tvSend.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Builds a sendMessage request tied to the session's record id, record type and
				// session id.
				Params p = new Params();
				p.setServcie("sendMessage");
				p.setUUID(uuid);
				p.setUID(O.getUser().getUid());
				p.put("recordId", session.getRecordId());
				p.put("recordType", session.getRecordType());
				// The message key is added only for non-empty text, so an image-only send carries
				// no message.
				if (etContent.getText() != null && !etContent.getText().toString().equals(""))
					p.put("message", etContent.getText().toString());
				p.put("sessionId", session.getSessionId());
				// A Uri here was stored by onActivityResult; its file path is attached as the
				// "image" file.
				Uri uri = (Uri) ivPhote.getTag();
				if (uri != null)
				{
					p.putFile("image", uri.getPath());
				}
				p.post(new ReHandler()
				{
					@Override
					public void onStart()
					{
						pd.show();
					};

					@Override
					public void onSuccess(ResEntity entity)
					{
						// Resets the input and the image, then reloads page 1 with clear so the
						// new message shows in a fresh list.
						etContent.setText(null);
						ivPhote.setImageResource(R.drawable.photo);
						ivPhote.setTag(null);
						pd.cancel();
						page = 1;
						getData(true);
					}

					@Override
					public void onFailure(String message)
					{
						showToast(message);
						pd.cancel();
					}
				});
			}
		});
	}

	/**
	 * If draft details were handed over, the session is built from them. Otherwise an IMSession
	 * must have been handed over, and the details are then fetched asynchronously.
	 */
	private void initObj()
	{
		detail = (GetBuyDraftDetails) getObj(GetBuyDraftDetails.class.getName());
		if (detail == null)
		{
			session = (IMSession) getObj(IMSession.class.getName());
			if (session == null)
			{
				showToast("数据异常");
				finish();
				return;
			}
			getDetail();
		} else
		{
			session = new IMSession();
			// Session id is the MD5 of uid + "buyid" + buyId, so uid "u1" with buyId 7 hashes
			// "u1buyid7". The same user and draft always give the same thread.
			session.setSessionId(CryptUtil.stringToMD5(O.getUser().getUid() + "buyid" + detail.getBuyId()));
			session.setRecordId(detail.getBuyId());
			session.setRecordType(1);
			initDetail();
		}
	}

	/**
	 * Uses the session's record id as buyId. The header stays unset until the response arrives and
	 * initDetail runs.
	 */
	private void getDetail()
	{
		Params p = new Params();
		p.setServcie("getBuyDraftDetails");
		p.setUUID(uuid);
		p.put("buyId", session.getRecordId());
		p.post(new ReHandler()
		{
			@Override
			public void onStart()
			{
				pd.show();
			}

			@Override
			public void onSuccess(ResEntity entity)
			{
				detail = entity.getObj(GetBuyDraftDetails.class);
				initDetail();
				pd.cancel();
			}

			@Override
			public void onFailure(String message)
			{
				showToast(message);
				pd.cancel();
			}
		});
	}

	/**
	 * Needs detail to be non-null. The amount shows as "min~max", for example "100~500".
	 */
	private void initDetail()
	{
		tvBankType.setText(detail.getBankTypeStr());
		tvCreateTime.setText(detail.getCreateTime());
		tvAmount.setText(detail.getMinAmount() + "~" + detail.getMaxAmount());
		tvValidDate.setText(detail.getValidDate());
		tvUpperDate.setText(detail.getUpperDate());
		tvlowerDate.setText(detail.getLowerDate());
	}

	@Override
	protected void initActionBar()
	{
		super.initActionBar();
		ab.setTitle("交易对话");
		ab.getIvBack().setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * Loads one page of the session's messages. With clear set, the adapter is emptied and both
	 * pull directions are re-enabled before the records are added; without it, the page is
	 * appended.
	 */
	private void getData(final boolean clear)
	{
		Params p = new Params();
		p.setServcie("getMessages");
		p.setUUID(uuid);
		p.setUID(O.getUser().getUid());
		p.put("page", page);
		p.put("size", size);
		p.put("sessionId", session.getSessionId());
		p.post(new ReHandler()
		{
			@Override
			public void onStart()
			{
			}

			@Override
			public void onSuccess(ResEntity entity)
			{
				if (clear)
				{
					ptrlv.setMode(Mode.BOTH);
					adapter.clear();
				}
				GetMessages msg = entity.getObj(GetMessages.class);
				adapter.addAll(msg.getRecords());
				// On the last page, for example page 3 of 3, only PULL_FROM_END is left, so the
				// pull-down that asks for another page is disabled.
				if (msg.getPageInfo().getCurrentPage() == msg.getPageInfo().getTotalPages())
					ptrlv.setMode(Mode.PULL_FROM_END);
				// For user types 100 and 101 the first message's non-empty remark fills the remark
				// bar, otherwise the bar is hidden. Other user types leave the bar untouched.
				if (O.getUser().getUsertype() == 100 || O.getUser().getUsertype() == 101)
				{
					if (adapter.getCount() > 0 && adapter.getItem(0).getRemark() != null && !adapter.getItem(0).getRemark().equals(""))
					{
						llRemark.setVisibility(View.VISIBLE);
						tvRemark.setText(adapter.getItem(0).getRemark());
					} else
					{
						llRemark.setVisibility(View.GONE);
					}
				}

				ptrlv.onRefreshComplete();
			}

			@Override
			public void onSuccess(String content)
			{
				ResEntity entity = JsonUtil.jsonToEntity(content, ResEntity.class);
				if (entity.getStatus() == 1)
				{
					if (entity.hasSign() && !entity.checkSign())
					{
						onFailure("签名错误");
						return;
					}
					onSuccess(entity);
				} else if (entity.getStatus() == 0)
				{
					ptrlv.onRefreshComplete();
				} else
				{
					onFailure(entity.getInfo());
				}
			}

			@Override
			public void onFailure(String message)
			{
				// Undoes onPullDownToRefresh's increment so the next pull retries the same page;
				// page 1 is never lowered. No toast is shown.
				if (page > 1)
					page--;
				ptrlv.onRefreshComplete();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Every RESULT_OK is treated as a picked image whatever the request code. The Uri is
		// previewed and stored in the tag for sending.
		switch (resultCode)
		{
		case RESULT_OK:
			Uri uri = data.getData();
			ImageLoader.getInstance().displayImage("file://" + uri.getPath(), ivPhote);
			ivPhote.setTag(uri);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Pull-down requests the next page and appends it to the list.
		page++;
		getData(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Pull-up reloads from page 1 and replaces the list.
		page = 1;
		getData(true);
	}
}
