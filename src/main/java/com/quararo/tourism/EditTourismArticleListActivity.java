/*
 * Lists the outer article links stored for a tourism product and lets the user open, add or delete
 * them. onCreate starts PullThread, whose reply reaches respHandler. fillArticles then splits the
 * returned string into links, and addLinkRow builds one numbered row for each link. Each row
 * starts a thread that fetches the page's title, and titleHandler replaces the row text with that
 * title or falls back to the link. The edit and save buttons only toggle each row's action area.
 * Deleting goes through a confirmation dialog: remove posts on a worker thread, and removeHandler
 * drops the row and renumbers the rest. Rows are found by their view tag, which holds the link
 * string.
 */
package com.quararo.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.box.CommonDialog;
import com.quararo.util.UrlLinker;
import com.quararo.webservice.endpoint.tourism.ManageTourismLinksWS;
import com.quararo.webservice.endpoint.tourism.RemoveTourismLinkWS;

public class EditTourismArticleListActivity extends ActivityBase {

    private final Context context = this;

    private String productId;
    private String typeId;
    private String groupId;

    private RelativeLayout backBtnBoxView;
    private Button editBtnView;
    private Button saveBtnView;

    private TextView editTipView;
    private LinearLayout articlesRowView;
    private TextView addArticleView;

    /**
     * Rebuilt on every delete tap; its two buttons refer to this field to close it.
     */
    private CommonDialog removeConfirmDialogView;

    //对话窗
    public Dialog loadingDialog;

    //异步处理器
    private Handler respHandler;
    /**
     * Each network task has its own handler: respHandler for the initial list, removeHandler for
     * deletes and titleHandler for page titles, all fed from background threads.
     */
    private Handler removeHandler;
    private Handler titleHandler;

    /**活动监听器*/
    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back opens EditTourismAddiInfoActivity with the same three ids rather than finishing
            // this screen.
            if(R.id.backBtnBox == v.getId()) {
                //导航按钮
                Bundle bundle = new Bundle();
                bundle.putString("product_id", productId);
                bundle.putString("group_id", groupId);
                bundle.putString("type_id", typeId);

                Intent intent = new Intent(EditTourismArticleListActivity.this, EditTourismAddiInfoActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            else if(R.id.editBtn == v.getId()) {
                // Entering edit mode swaps in the save button and reveals the linkActions area of
                // every row currently in articlesRow.
                saveBtnView.setVisibility(View.VISIBLE);
                editBtnView.setVisibility(View.GONE);

                int rowSize = articlesRowView.getChildCount();
                for(int i = 0; i < rowSize; i++) {
                    View row = articlesRowView.getChildAt(i);
                    View link = row.findViewById(R.id.linkActions);
                    link.setVisibility(View.VISIBLE);
                }
            }
            else if(R.id.saveBtn == v.getId()) {
                // Leaving edit mode sends nothing to the server, because each deletion was already
                // sent on its own; it only hides the action areas again.
                editBtnView.setVisibility(View.VISIBLE);
                saveBtnView.setVisibility(View.GONE);

                int rowSize = articlesRowView.getChildCount();
                for(int i = 0; i < rowSize; i++) {
                    View row = articlesRowView.getChildAt(i);
                    View link = row.findViewById(R.id.linkActions);
                    link.setVisibility(View.GONE);
                }
            }
            else if(R.id.addArticle == v.getId()) {
                // No article_link is passed, so the editor opens with an empty input and no
                // preview.
                Bundle bundle = new Bundle();
                bundle.putString("product_id", productId);
                bundle.putString("group_id", groupId);
                bundle.putString("type_id", typeId);
                Intent intent = new Intent(EditTourismArticleListActivity.this, EditTourismArticleActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            else if(R.id.linkItem == v.getId()) {
                // The row's tag is the link string set in addLinkRow; passing it on makes the
                // editor pre-fill and preview that link.
                String articleLink = (String)v.getTag();
                Bundle bundle = new Bundle();
                bundle.putString("product_id", productId);
                bundle.putString("group_id", groupId);
                bundle.putString("type_id", typeId);
                bundle.putString("article_link", articleLink);
                Intent intent = new Intent(EditTourismArticleListActivity.this, EditTourismArticleActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            else if(R.id.removeItemBox == v.getId()) {
                // The tag on removeItemBox is the link itself, and it is also the key sent to
                // RemoveTourismLinkWS; the confirm button closes the dialog before starting the
                // delete.
                final String key = (String)v.getTag();
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.confirm_del, null);
                removeConfirmDialogView = new CommonDialog(context, view);
                TextView title = (TextView)removeConfirmDialogView.findViewById(R.id.pageTitle);
                title.setText(getResources().getString(R.string.article_removing_confirm));

                TextView delBtn = (TextView)removeConfirmDialogView.findViewById(R.id.delConfirm);
                delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeConfirmDialogView.cancel();
                        remove(key);
                    }
                });

                TextView cancelBtn = (TextView)removeConfirmDialogView.findViewById(R.id.delCancel);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeConfirmDialogView.cancel();
                    }
                });

                removeConfirmDialogView.show();

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_article_list);

        Intent intent = getIntent();
        if(intent != null) {
            this.productId = intent.getStringExtra("product_id");
            this.typeId = intent.getStringExtra("type_id");
            this.groupId = intent.getStringExtra("group_id");
        }

        //导航按钮
        backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
        backBtnBoxView.setOnClickListener(activityListener);

        editBtnView = (Button)findViewById(R.id.editBtn);
        editBtnView.setOnClickListener(activityListener);

        saveBtnView = (Button)findViewById(R.id.saveBtn);
        saveBtnView.setOnClickListener(activityListener);

        editTipView = (TextView)findViewById(R.id.editTip);

        // The tip text from the layout carries an @ placeholder, which is replaced by the label
        // that Utils derives from groupId read as an int.
        String tourismGroupText = Utils.getTourismGroupText(Utils.toIntValue(groupId));
        editTipView.setText(editTipView.getText().toString().replace("@", tourismGroupText));

        articlesRowView = (LinearLayout)findViewById(R.id.articlesRow);

        addArticleView = (TextView)findViewById(R.id.addArticle);
        addArticleView.setOnClickListener(activityListener);
        //加载数据
        respHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                // Closes the loading dialog, then either fills the rows or reports an error in
                // order: a 404 message, then a 500 message, both shown as received, and only with
                // neither is the connection blamed.
                try {
                    loadingDialog.cancel();

                    int resultstatus = msg.what;
                    Bundle mBundle = msg.getData();

                    if(resultstatus == LesConst.YES) {
                        //填充文章链接
                        fillArticles(mBundle);
                    }
                    else {
                        String errorMsg = msg.getData().getString(LesConst.ERROR_404);
                        if(! Utils.isNullOrEmpty(errorMsg)) {
                            Toast.makeText(EditTourismArticleListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            errorMsg = msg.getData().getString(LesConst.ERROR_500);
                            if(! Utils.isNullOrEmpty(errorMsg)) {
                                Toast.makeText(EditTourismArticleListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(EditTourismArticleListActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    Toast.makeText(EditTourismArticleListActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };

        //创建处理句柄
        removeHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    loadingDialog.cancel();
                    if(msg.what == LesConst.YES) {
                        //删除成功
                        Toast.makeText(EditTourismArticleListActivity.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                        // The row to drop is named by the reply's outer_link entry rather than by
                        // the row that was tapped.
                        String outerLink = msg.getData().getString("outer_link");
                        removeLinkRow(outerLink);
                    }
                    else {
                        String errorMsg = msg.getData().getString(LesConst.ERROR_500);
                        if(! Utils.isNullOrEmpty(errorMsg)) {
                            Toast.makeText(EditTourismArticleListActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(EditTourismArticleListActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                catch (Exception ex) {
                    Toast.makeText(EditTourismArticleListActivity.this, getResources().getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
                }
            }
        };

        titleHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Title replies can arrive in any order, and even after their row was removed,
                    // so the row is looked up by tag each time; when nothing matches, the reply
                    // changes nothing.
                    Bundle bundle = msg.getData();

                    String articleLink = bundle.getString("link");
                    int rowSize = articlesRowView.getChildCount();
                    View row = null;
                    for(int i = 0; i < rowSize; i++) {
                        View child = articlesRowView.getChildAt(i);
                        String outerLink = (String)child.getTag();
                        // Calling equals on articleLink tolerates rows whose tag is null; if the
                        // same link appears twice, only the first row gets the title.
                        if(articleLink.equals(outerLink)) {
                            row = child;
                            break;
                        }
                    }

                    if(msg.what == LesConst.YES) {
                        String title = bundle.getString("title");

                        if(row != null) {
                            TextView linkItm = (TextView)row.findViewById(R.id.linkValue);
                            linkItm.setText(title);
                        }
                    }
                    else {
                        // Without a title, msg.what is left at its default, and the row text is
                        // set back to the raw link.
                        if(row != null) {
                            TextView linkItm = (TextView)row.findViewById(R.id.linkValue);
                            linkItm.setText(articleLink);
                        }
                    }

                }
                catch (Exception ex) {
                    Toast.makeText(EditTourismArticleListActivity.this, getResources().getString(R.string.data_unloaded), Toast.LENGTH_SHORT).show();
                }
            }
        };

        //采集数据工作线程
        Thread workThread = new PullThread();
        workThread.start();
        //启动对话框
        loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
        loadingDialog.show();
    }

    /*拉取数据*/
    private void pullData(Message msg) {
        try {
            // A blocking call made from PullThread; if it throws, the trace is printed and msg
            // goes to respHandler as created.
            String retObj = new ManageTourismLinksWS().request(context, productId);
            //wrap the result mesage
            MsgWrapper.wrap(retObj, msg);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void fillArticles(Bundle bundle) {
        // outer_links is a single string of entries separated by LesConst.OBJECT_SP, each decoded
        // as UTF-8 and trimmed; a missing or empty value returns before the edit button is shown.
        // For example, three entries give rows numbered 1、 2、 3、 at positions 0 to 2.
        String outerLinks = bundle.getString("outer_links");
        if(Utils.isNullOrEmpty(outerLinks)) return;

        editBtnView.setVisibility(View.VISIBLE);
        String[] linkItems =  outerLinks.split(LesConst.OBJECT_SP);
        for(int i = 0; i < linkItems.length; i++) {
            String linkItem = Utils.decodeUTF8(linkItems[i]).trim();
            addLinkRow(linkItem, i);
        }
    }

    private void addLinkRow(String linkItem, int idx) {
        // The row, its value text and its removeItemBox all carry linkItem as their tag; clicks,
        // title replies and removal all use that tag to identify the row.
        editTipView.setVisibility(View.GONE);
        // Shows the edit button only when neither mode button is visible, so a row added while in
        // edit mode does not switch the screen back out of it.
        if(editBtnView.getVisibility() == View.GONE && saveBtnView.getVisibility() == View.GONE) {
            editBtnView.setVisibility(View.VISIBLE);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.outer_link_item, null);
        view.setTag(linkItem);
        view.setOnClickListener(activityListener);

        TextView key = (TextView)view.findViewById(R.id.linkKey);
        // Keys are 1-based: idx 0 shows 1、.
        key.setText((idx + 1) + "、");

        TextView value = (TextView)view.findViewById(R.id.linkValue);

        value.setText(linkItem);
        // Starts this row's title fetch; the raw link stays visible until titleHandler swaps in
        // the title.
        getTourismPageTitle(linkItem);
        value.setTag(linkItem);

        LinearLayout actions = (LinearLayout)view.findViewById(R.id.linkActions);
        // In edit mode, which is when the edit button is hidden, the new row's actions appear at
        // once, matching the other rows.
        if(editBtnView.getVisibility() == View.GONE) {
            actions.setVisibility(View.VISIBLE);
        }

        RelativeLayout removeLink = (RelativeLayout)view.findViewById(R.id.removeItemBox);
        removeLink.setTag(linkItem);
        removeLink.setOnClickListener(activityListener);

        // Inserting at idx stays within the child count because fillArticles passes indices in
        // ascending order starting at 0.
        articlesRowView.addView(view, idx);
    }

    private void removeLinkRow(String outerLink) {
        // Removes only the first row tagged with outerLink, then renumbers what is left; for
        // example, removing the middle row of three leaves keys 1、 and 2、.
        int rowSize = articlesRowView.getChildCount();
        int matchIdx = -1;
        for(int i = 0; i < rowSize; i++) {
            View row = articlesRowView.getChildAt(i);
            String value = (String)row.getTag();
            if(outerLink.equals(value)) {
                matchIdx = i;
                break;
            }
        }

        if(matchIdx >= 0) {
            articlesRowView.removeViewAt(matchIdx);
        }

        rowSize = articlesRowView.getChildCount();
        // With no rows left, both mode buttons are hidden and the tip shows again, as on a screen
        // with no links.
        if(rowSize <=  0 ) {
            editTipView.setVisibility(View.VISIBLE);
            saveBtnView.setVisibility(View.GONE);
            editBtnView.setVisibility(View.GONE);
        }
        else {
            for(int i = 0; i < rowSize; i++) {
                View row = articlesRowView.getChildAt(i);
                TextView key = (TextView)row.findViewById(R.id.linkKey);
                key.setText((i + 1) + "、");
            }
        }
    }

    private void remove(final String key) {
        // Same pattern as the load: a blocking call on a new thread, its wrapped reply sent to
        // removeHandler, and a saving dialog that removeHandler cancels.
        try {
            new Thread() {
                public void run() {
                    String retObj = new RemoveTourismLinkWS().request(context, productId, key);
                    Message msg = new Message();
                    MsgWrapper.wrap(retObj, msg);
                    removeHandler.sendMessage(msg);
                };
            }.start();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        //启动对话框
        loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
        loadingDialog.show();
    }

    /*采集数据线程*/
    class PullThread extends Thread {
        /**
         * Runs the list request off the UI thread and sends the message to respHandler whether or
         * not pullData filled it, so the loading dialog is closed in either case.
         */
        @Override
        public void run() {
            Message msg = new Message();
            pullData(msg);
            //发送消息
            respHandler.sendMessage(msg);
        }
    }

    private void getTourismPageTitle(final String url) {
        // Fetches one page title per link on its own thread. The link is always put in the bundle
        // under "link" so that titleHandler can find its row. The title and LesConst.YES are set
        // only when the title is non-empty.
        try {
            new Thread() {
                public void run() {
                    String pageTitle = UrlLinker.readUrlPageTitle(url);
                    Message msg = new Message();
                    Bundle bundle = msg.getData();
                    bundle.putString("link", url);
                    if(! Utils.isNullOrEmpty(pageTitle)) {
                        msg.what = LesConst.YES;
                        bundle.putString("title", pageTitle);
                    }
                    titleHandler.sendMessage(msg);
                };
            }.start();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

}
