/*
 * Trade chat screen for selling a bill, showing the bill's details above a paged message list.
 * initObj builds the session in one of two ways. With a GetSellDraftDetails it creates a new
 * IMSession whose id is derived locally. With an IMSession it fetches the details through
 * getDetail. getData posts getMessages for the session, five messages per page, into
 * MessageAdapter. Pulling down appends the next page, and pulling up reloads page 1. tvSend posts
 * sendMessage with the typed text and an optional image. The image's Uri is kept in ivPhote's tag,
 * which is set by onActivityResult and cleared by the delete dialog or after a successful send.
 */
package com.miretro.pjs.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miretro.pjs.EntityStore;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.entity.res.pjl.GetSellDraftDetails;
import com.miretro.pjs.entity.res.txl.GetMessages;
import com.miretro.pjs.entity.res.txl.IMSession;
import com.miretro.pjs.ui.adapter.MessageAdapter;
import com.miretro.pjs.ui.widget.AlertDialogBuilder;
import com.miretro.pjs.ui.widget.ImageSelectDialog;
import com.miretro.pjs.util.CryptUtil;

/**
 * 我要卖票 聊天界面
 */
public class SellDHActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    // adapter
    private MessageAdapter adapter;

    // view
    @InjectView(id = R.id.ptrlv)
    PullToRefreshListView ptrlv;
    /**
     * Inner list of ptrlv, set in initListView; the adapter is attached to it.
     */
    private ListView lv;

    @InjectView(id = R.id.llRemark)
    private View llRemark;

    @InjectView(id = R.id.tvBank)
    private TextView tvBank;
    @InjectView(id = R.id.tvCreateTime)
    private TextView tvCreateTime;
    @InjectView(id = R.id.tvAmount)
    private TextView tvAmount;
    @InjectView(id = R.id.tvValidDate)
    private TextView tvValidDate;
    @InjectView(id = R.id.tvIssueDate)
    private TextView tvIssueDate;
    @InjectView(id = R.id.tvExpireDate)
    private TextView tvExpireDate;
    @InjectView(id = R.id.iv)
    private ImageView iv;

    @InjectView(id = R.id.etContent)
    private EditText etContent;
    @InjectView(id = R.id.tvSend)
    private View tvSend;
    @InjectView(id = R.id.ivPhote)
    private ImageView ivPhote;

    @InjectView(id = R.id.tvRemark)
    private TextView tvRemark;

    // dialog
    private ImageSelectDialog isd;
    /**
     * Confirmation dialog for removing the chosen image; it is shown when the photo view is tapped
     * while an image is attached.
     */
    private Dialog d;

    // obj
    private IMSession session;
    /**
     * Bill details: either passed in by the caller, or filled later by getDetail when only a
     * session was passed.
     */
    private GetSellDraftDetails detail;

    @Override
    protected void onAfterOnCreate(Bundle savedInstanceState) {
        // initObj sets session, and initSpecial and getData both read it, so initObj must run
        // before them. With no session, initObj has already called finish(); stop here.
        initActionBar();
        initObj();
        if (session == null)
            return;
        initImageView();
        initListView();
        initSpecial();

        // Picker dialog opened when no image is attached yet; the chosen image comes back through
        // onActivityResult.
        isd = new ImageSelectDialog(this);

        d = AlertDialogBuilder.build(this, "确定删除图片？", new Runnable() {
            @Override
            public void run() {
                // Restores the placeholder and clears the tag, so the next send carries no image
                // and the next tap opens the picker again.
                ivPhote.setImageResource(R.drawable.photo);
                ivPhote.setTag(null);
            }
        });

        // First load: clear is true, so the list starts empty and is filled with the current page.
        getData(true);
    }

    /**
     * Shows the sell picture either for user types 100 or 101, or when the session was started by
     * the current user; otherwise the view is left as it is.
     */
    private void initSpecial() {
        // 用户类型为100或101时显示卖票图片
        if (EntityStore.getUser().getUsertype() == 100 || EntityStore.getUser().getUsertype() == 101) {
            iv.setImageResource(R.drawable.sell);
        } else if (session.getFormUidStr().equals(EntityStore.getUser().getUid())) {
            // 会话发起方为当前用户时也显示卖票图片
            iv.setImageResource(R.drawable.sell);
        }
    }

    private void initListView() {
        // Both pull directions start enabled; getData narrows this once the last page has been
        // loaded.
        ptrlv.setMode(PullToRefreshBase.Mode.BOTH);
        ptrlv.setOnRefreshListener(this);
        lv = ptrlv.getRefreshableView();
        adapter = new MessageAdapter(this);
        lv.setAdapter(adapter);
    }

    private void getData(boolean clear) {
        Params p = new Params();
        p.setServcie("getMessages");
        p.setUUID(uuid);
        p.setUID(EntityStore.getUser().getUid());
        // page is adjusted by the pull handlers before this call and rolled back in onFailure.
        p.put("page", page);
        p.put("size", 5);
        p.put("sessionId", session.getSessionId());
        p.post(new Params.ReHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResEntity entity) {


                // A reload enables both directions again, because an earlier load may have reached
                // the last page and left only PULL_FROM_END.
                if (clear) {
                    ptrlv.setMode(PullToRefreshBase.Mode.BOTH);
                    adapter.clear();
                }

                GetMessages msg = entity.getObj(GetMessages.class);

                adapter.addAll(msg.getRecords());

                // Example: with 3 total pages, loading page 3 leaves only pull-up (reload from
                // page 1), so pull-down cannot ask for page 4.
                if (msg.getPageInfo().getCurrentPage() == msg.getPageInfo()
                        .getTotalPages())
                    ptrlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

                // 用户类型为100或101时显示备注
                if (EntityStore.getUser().getUsertype() == 100 || EntityStore.getUser().getUsertype() == 101) {
                    // The remark comes from the first item in the list, so it changes with
                    // whatever message comes first after each load.
                    if (adapter.getCount() > 0 && adapter.getItem(0).getRemark() != null && !adapter.getItem(0).getRemark().equals("")) {
                        llRemark.setVisibility(View.VISIBLE);
                        tvRemark.setText(adapter.getItem(0).getRemark());
                    } else {
                        llRemark.setVisibility(View.GONE);
                    }
                }

                // Ends the pull animation on success; onFailure does the same, so the list never
                // stays stuck refreshing.
                ptrlv.onRefreshComplete();
            }

            @Override
            public void onFailure(String message) {
                // Undoes the increment from onPullDownToRefresh, so the failed page is requested
                // again next time; page never drops below 1.
                if (page > 1)
                    page--;

                ptrlv.onRefreshComplete();
            }
        });
    }

    private void initObj() {
        detail = (GetSellDraftDetails) getObj(GetSellDraftDetails.class
                .getName());
        // Without bill details, an existing session is required; the details are then fetched by
        // record id.
        if (detail == null) {
            session = (IMSession) getObj(IMSession.class.getName());
            if (session == null) {
                showToast("数据异常");
                finish();
                return;
            }

            // 按会话记录获取票据详情
            getDetail();
        } else {
            // 创建一个会话
            session = new IMSession();
            // Example: for uid "u1" and sellId "42", the session id is the MD5 of "u1sellid42", so
            // the same user and bill always map to the same session.
            session.setSessionId(CryptUtil.stringToMD5(EntityStore.getUser()
                    .getUid()
                    + "sellid"
                    + detail.getSellId()));
            session.setRecordId(detail.getSellId());
            // Record type 0 is set on every session built here and is sent with each message.
            session.setRecordType(0);

            // The details were passed in, so the header is filled at once without a network call.
            initDetail();
        }
    }

    private void initImageView() {
        ivPhote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the chosen image's Uri, so null means no image is attached yet.
                if (ivPhote.getTag() == null) {
                    isd.show();
                } else {
                    d.show();
                }
            }
        });

        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus() is used to get the window token for hiding the keyboard.
                imm.hideSoftInputFromWindow(SellDHActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                Params p = new Params();
                p.setServcie("sendMessage");
                p.setUUID(uuid);
                p.setUID(EntityStore.getUser().getUid());
                p.put("recordId", session.getRecordId());
                p.put("recordType", session.getRecordType());

                // The message field is added only when text was entered, so an image can be sent
                // alone.
                if (etContent.getText() != null
                        && !etContent.getText().toString().equals(""))
                    p.put("message", etContent.getText().toString());

                p.put("sessionId", session.getSessionId());

                Uri uri = (Uri) ivPhote.getTag();
                // The image is attached as a file from the Uri's path.
                if (uri != null)
                    p.putFile("image", uri.getPath());

                p.post(new Params.ReHandler() {
                    @Override
                    public void onStart() {
                        pd.show();
                    }

                    @Override
                    public void onSuccess(ResEntity entity) {
                        // On success, text and image are cleared and the list is reloaded with
                        // clear=true from page 1, which holds the message just sent.
                        etContent.setText(null);
                        ivPhote.setImageResource(R.drawable.photo);
                        ivPhote.setTag(null);
                        pd.cancel();
                        // Resets to the first page before reloading.
                        page = 1;
                        getData(true);
                    }

                    @Override
                    public void onFailure(String message) {
                        showToast(message);
                        pd.cancel();
                    }
                });
            }
        });
    }

    private void initDetail() {
        tvBank.setText(detail.getBank());
        tvCreateTime.setText(detail.getCreateTime());
        tvAmount.setText(detail.getAmount());
        tvValidDate.setText(detail.getValidDate());
        tvIssueDate.setText(detail.getIssueDate());
        tvExpireDate.setText(detail.getExpireDate());
    }

    private void getDetail() {
        Params p = new Params();
        p.setServcie("getSellDraftDetails");
        p.setUUID(uuid);
        p.put("sellId", session.getRecordId());
        p.post(new Params.ReHandler() {

            @Override
            public void onStart() {
                pd.show();
            }

            @Override
            public void onSuccess(ResEntity entity) {
                // Replaces the details with the server's copy, then fills the header from it.
                detail = entity.getObj(GetSellDraftDetails.class);
                initDetail();

                pd.cancel();
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
                pd.cancel();
            }
        });
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ab.setTitle("交易对话");
        ab.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code, so any RESULT_OK result is
        // handled as a chosen image.
        switch (resultCode) {
            case Activity.RESULT_OK:
                Uri uri = data.getData();
                ImageLoader.getInstance().displayImage("file://" + uri.getPath(), ivPhote);
                ivPhote.setTag(uri);
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down loads the next page and appends it to the list.
        page++;
        getData(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up starts over from page 1 and replaces the list.
        page = 1;
        getData(true);
    }

}
