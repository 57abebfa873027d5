/*
 * Takes card number, CVV and expiry for a fixed amount and requires a sales-contract switch. It
 * then posts a pay request and renders the returned 3-D Secure form in an embedded WebView. The
 * type and amount arrive as int extras from the amount screen. A WebViewClient drives the progress
 * bar and the back arrow. After each finished page, controlResultUrl looks for the tenant's bank
 * result paths, and closeWeview hides the web panel two seconds later. Success and failure result
 * pages are handled identically here, with no message shown.
 */
package com.brivotor.a2bis;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.brivotor.a2bis.ServerClasses.Model.ApiResponse;
import com.brivotor.a2bis.ServerClasses.Model.BalanceType;
import com.brivotor.a2bis.ServerClasses.Model.Card3dSecurePage;
import com.brivotor.a2bis.ServerClasses.Model.CardInfo;
import com.brivotor.a2bis.ServerClasses.Model.PayRequest;
import com.brivotor.a2bis.Utils.ErrorCodes;
import com.brivotor.a2bis.Utils.tMessage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BalanceLoadActivity extends AppCompatActivity {

    TextView txtHeader, txtAmount;
    MaskedEditText edtCardNo, edtCVV, edtExpiryDate;
    LinearLayout pnlLoadBalance, pnlWebviewNavigation, pnlPrev, pnlWebiew;
    WebView webView;
    ImageView imgPrev, imgClose;
    BalanceType balanceType;
    ProgressBar pbarLoading;
    Switch swcSalesContract;
    /**
     * Whole currency units taken from an int extra. It stays 0 if the extra is absent, because
     * Bundle.getInt returns 0 then.
     */
    int balanceAmount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_load);
        initializeUI();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initializeUI() {
        pbarLoading = findViewById(R.id.pbarLoading);
        txtAmount = findViewById(R.id.txtAmount);
        edtCardNo = findViewById(R.id.edtCardNo);
        edtCVV = findViewById(R.id.edtCVV);
        edtExpiryDate = findViewById(R.id.edtExpiryDate);
        pnlLoadBalance = findViewById(R.id.pnlLoadBalance);
        pnlWebviewNavigation = findViewById(R.id.pnlWebViewNavigation);
        webView = findViewById(R.id.webview);
        imgPrev = findViewById(R.id.imgPrev);
        imgClose = findViewById(R.id.imgClose);
        pnlPrev = findViewById(R.id.pnlPrev);
        pnlWebiew = findViewById(R.id.pnlWebiew);
        swcSalesContract = findViewById(R.id.swcSalesContract);
        TextView txtSalesContract = findViewById(R.id.txtSalesContract);
        // The link points to the tenant's online sales path. LinkMovementMethod is what makes a
        // tap on the rendered anchor open it.
        txtSalesContract.setText(Html.fromHtml(String.format("<a href=\"%s\">%s</a> ", MainActivity.tenant.tenantInfo.OnlineSalesPath, getResources().getString(R.string.msg_read_and_confirm_sales_contract))));
        txtSalesContract.setMovementMethod(LinkMovementMethod.getInstance());
        balanceType = BalanceType.valueOf(this.getIntent().getExtras().getInt(getString(R.string.var_balance_type)));
        balanceAmount = this.getIntent().getExtras().getInt(getString(R.string.var_balance_amount));
        txtAmount.setText(MainActivity.currencySymbol + " " + String.valueOf(balanceAmount));
        txtHeader = findViewById(R.id.txtHeader);
        if (balanceType == BalanceType.Account) {
            txtHeader.setText(getString(R.string.my_wallet));
        } else {
            txtHeader.setText(getString(R.string.card_provision));
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // A fresh WebView has no history, so the back arrow starts hidden. onPageFinished updates
        // it after each page.
        imgPrev.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
        pnlLoadBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The unchecked switch blocks the payment before any card field is read or request
                // sent.
                if (!swcSalesContract.isChecked()) {
                    tMessage.show(BalanceLoadActivity.this, getResources().getString(R.string.msg_must_confirm_contract), tMessage.MessageType.Error);
                    return;
                }
                addBalance(balanceAmount);
            }
        });
        imgPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.goBack();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pnlPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pbarLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            // The back arrow is recomputed from the WebView's history, and the progress bar
            // started in onPageStarted is hidden. Every finished URL is then checked for a bank
            // result.
            @Override
            public void onPageFinished(WebView view, String url) {
                imgPrev.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
                pbarLoading.setVisibility(View.GONE);
                controlResultUrl(url);
            }
        });
    }

    // Closes the payment page once the bank redirects back to the tenant's result URL
    public void controlResultUrl(String url) {
        // Only URLs containing the tenant base URL are examined. A result page on any other host
        // leaves the panel open.
        if (url.contains(MainActivity.tenant.getBaseUrl())) {
            if (url.contains("bank/failed")) {
                closeWeview();
            } else if (url.contains("bank/succeded")) {
                closeWeview();
            }
        }
    }

    public void closeWeview() {
        // The no-argument Handler binds to the calling thread's looper. That is the UI thread
        // here, because this runs from onPageFinished. The 2000 ms delay keeps the result page on
        // screen briefly before the panel is hidden.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pbarLoading != null)
                    pbarLoading.setVisibility(View.GONE);
                pnlWebiew.setVisibility(View.GONE);
                webView.loadUrl("");
                // Clearing history means the next onPageFinished sees no back entries from this
                // payment.
                webView.clearHistory();
            }
        }, 2000);
    }

    /**
     * The parameter shadows the field of the same name. The click listener passes the field's
     * value.
     */
    public void addBalance(int balanceAmount) {
        try {
            pbarLoading.setVisibility(View.VISIBLE);
            // Expects "MM/YY". For "07/27" the month is "07" and the year becomes "2027". Input
            // without a slash stops here with a message.
            String[] expiryDate = edtExpiryDate.getText().toString().split("/");
            if (expiryDate.length < 2) {
                pbarLoading.setVisibility(View.GONE);
                tMessage.show(this, getResources().getString(R.string.msg_there_is_invalid_inputs), tMessage.MessageType.Error);
                return;
            }
            // The card number uses getRawText from the masked field, while CVV and expiry use the
            // displayed text.
            CardInfo cardInfo = new CardInfo(edtCardNo.getRawText(), edtCVV.getText().toString(), "20" + expiryDate[1], expiryDate[0]);
            // The wallet type is charged as a sale; every other type is sent as a provision.
            PayRequest payRequest = new PayRequest(cardInfo, balanceAmount, balanceType == BalanceType.Account ? PayRequest.TransactionType.Sell : PayRequest.TransactionType.Provision);
            // Payments go to the tenant's payment API path, not the client API path used for
            // balance data.
            MainActivity.restInterface.pay(String.format("%s/pay", MainActivity.tenant.tenantInfo.PaymentApiPath), payRequest).enqueue(new Callback<ApiResponse<Card3dSecurePage>>() {
                @Override
                public void onResponse(Call<ApiResponse<Card3dSecurePage>> call, Response<ApiResponse<Card3dSecurePage>> response) {
                    if (response.isSuccessful()) {
                        ApiResponse<Card3dSecurePage> result = response.body();
                        if (result.success) {
                            Card3dSecurePage balance = result.payload;
                            // The payload's post-back form is rendered directly as HTML. Showing
                            // the panel afterwards reveals it, and the bank's redirects are then
                            // caught by controlResultUrl.
                            webView.loadDataWithBaseURL("", balance.getPostBackForm(), "text/html", "UTF-8", "");
                            pnlWebiew.setVisibility(View.VISIBLE);
                        } else {
                            tMessage.show(BalanceLoadActivity.this, result.error.getErrorMessage(), tMessage.MessageType.Error);
                        }
                    } else {
                        tMessage.showErrorCode(BalanceLoadActivity.this, response.code());
                        // An unauthorized response logs out the app session and closes the screen.
                        // Other HTTP codes only show the error.
                        if (response.code() == ErrorCodes.UnAuthorized) {
                            MainActivity.logOut();
                            finish();
                        }
                    }
                    pbarLoading.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<ApiResponse<Card3dSecurePage>> call, Throwable t) {
                    tMessage.show(BalanceLoadActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                    pbarLoading.setVisibility(View.GONE);
                }
            });
        } catch (Exception ex) {
            // Any exception thrown while building or sending the request is shown, prefixed by the
            // generic error text.
            tMessage.show(this, getResources().getString(R.string.info_error) + ex.getMessage(), tMessage.MessageType.Error);
        }
    }
}
