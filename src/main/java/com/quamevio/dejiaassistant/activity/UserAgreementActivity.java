/*
 * Shows one or two agreement documents in web views and lets the caller learn whether the user
 * accepted. initView binds the views, and initData reads the "hide", "agreement_type" and
 * "agreement_type2" extras to set visibility and the toolbar title, then asks the member API for
 * each agreement. Replies come back through onSuccess, which loads the first returned item's URL
 * into the main web view for code 7 or into the second web view for code 243. The agree button
 * finishes with RESULT_OK; cancel finishes without setting a result.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.AgreementEntity;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.List;

public class UserAgreementActivity extends ToolBarActivity
    implements View.OnClickListener
{
  private Button cancelButton;
  private Button agreeButton;
  private WebView agreementWebView;
  private String agreementType;
  private WebView secondWebView;
  private String secondAgreementType;
  private LinearLayout memberRulesLayout;
  /**
   * Set from the "hide" extra in initData and read only there to choose the button row's
   * visibility.
   */
  boolean hideLayoutFlag;
  View hideLayout;

  protected void initView()
  {
    setContentView(R.layout.user_agreement_activity);
    this.cancelButton = $(R.id.cancel);
    this.agreeButton = $(R.id.agree);
    this.agreementWebView = $(R.id.webView);
    this.secondWebView = $(R.id.webView2);
    this.hideLayout = $(R.id.linearLayout1);
    this.memberRulesLayout = $(R.id.linearLayout2);
    WebSettings webSettings = this.agreementWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    // A plain WebViewClient makes links open inside this WebView rather than being handed to an
    // external browser.
    this.agreementWebView.setWebViewClient(new WebViewClient());
  }

  protected void initData()
  {
    Intent intent = getIntent();
    // Any non-empty "hide" extra hides the button row.
    this.hideLayoutFlag = (!StringUtil.isEmpty(intent.getStringExtra("hide")));
    if (this.hideLayoutFlag)
      this.hideLayout.setVisibility(View.GONE);
    else
      this.hideLayout.setVisibility(View.VISIBLE);
    this.agreementType = intent.getStringExtra("agreement_type");
    this.secondAgreementType = intent.getStringExtra("agreement_type2");
    // The second web view is configured and its agreement requested only when "agreement_type2" is
    // non-empty; otherwise it is removed from layout.
    if (TextUtils.isEmpty(this.secondAgreementType))
    {
      this.secondWebView.setVisibility(View.GONE);
    }
    else
    {
      this.secondWebView.setVisibility(View.VISIBLE);
      WebSettings webSettings = this.secondWebView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      this.secondWebView.setWebViewClient(new WebViewClient());
      ApiManager.getInstance().getMemberApi().getUserAgreement(this, this.secondAgreementType);
    }
    // Types "1" and "4" share a title. Any other or missing type leaves the toolbar title
    // unchanged but still sends the request below. Type "5" also hides the button row whatever the
    // "hide" extra said, and shows the member-rules layout.
    if ("1".equals(this.agreementType))
      this.toolBarView.setTitles("返回", "注册协议", null);
    else if ("2".equals(this.agreementType))
      this.toolBarView.setTitles("返回", "充值细则", null);
    else if ("3".equals(this.agreementType))
      this.toolBarView.setTitles("返回", "电子币转让细则", null);
    else if ("4".equals(this.agreementType))
      this.toolBarView.setTitles("返回", "注册协议", null);
        else if ("5".equals(this.agreementType))
        {
            this.toolBarView.setTitles("返回", "会员守则", null);
            this.hideLayout.setVisibility(View.GONE);
            this.memberRulesLayout.setVisibility(View.VISIBLE);
        }
    bindBackClick();
    // The first reply or failure from either request dismisses this dialog.
    showProgressDialog("请稍候...");
    ApiManager.getInstance().getMemberApi().getUserAgreement(this, this.agreementType);
  }

  protected void bindEvent()
  {
    this.cancelButton.setOnClickListener(this);
    this.agreeButton.setOnClickListener(this);
  }

  public void onSuccess(int httpcode, String message, Object result)
  {
    super.onSuccess(httpcode, message, result);
    dismissProgressDialog();
    // Codes other than 7 and 243 are ignored here; the progress dialog was already dismissed
    // above.
    switch (httpcode)
    {
    default:
      return;
    case 243:
    case 7:
      AgreementEntity entity = (AgreementEntity)result;
      if (entity.isSuccess())
      {
        List items = entity.items;
        // Only the first item's URL is used; a successful reply with no items leaves the web view
        // blank without any message.
        if ((items != null) && (items.size() > 0))
        {
            AgreementEntity.AgreementItem item = (AgreementEntity.AgreementItem)items.get(0);
            String url = item.agreement_url;
            if (httpcode ==7) {
                this.agreementWebView.loadUrl(url);
            }else {
                this.secondWebView.loadUrl(url);
            }
        }
      }
      else {
          ToastUtil.showShort(this, entity.msg);
      }
      break;
    }
  }

  public void onFailure(int msgId, String message)
  {
    super.onFailure(msgId, message);
    dismissProgressDialog();
    // Every failure shows the same generic network-error toast, whatever msgId is.
    ToastUtil.showLong(getApplicationContext(), "网络错误");
  }

  public void onClick(View v)
  {
    switch (v.getId())
    {
    default:
      return;
    case R.id.cancel:
      finish();
      return;
    case R.id.agree:
      // Only this path reports acceptance; cancel finishes with the default result, which the
      // caller sees as not accepted.
      setResult(RESULT_OK);
      finish();
    }
  }
}
