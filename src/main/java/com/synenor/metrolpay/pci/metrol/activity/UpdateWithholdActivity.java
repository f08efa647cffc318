/*
 * Starts re-signing the customer's withholding agreement through Alipay. onCreate prepares the
 * CloudCard client the same way the other activities do. A tap calls updateWithhold, which asks
 * the server for a signed order string. On success the activity opens an alipays deep link
 * carrying that string and closes, while failures are only logged.
 */
package com.synenor.metrolpay.pci.metrol.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.RequestModel.ZFBSignReq;
import com.synenor.metrolpay.pci.metrol.Utils.Utils;
import com.synenor.metrolpay.pci.metrol.net.ResponseCallback;
import com.synenor.metrolpay.pci.metrol.net.RequestSender;
import com.synenor.metrolpay.pci.metrol.config.Config;
import com.evmetix.library.CloudCard;
import com.evmetix.library.CloudError;
import com.evmetix.library.callback.ApplicationListener;
import com.evmetix.library.model.Client;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateWithholdActivity extends BaseActivity {

    /**
     * Built once and handed to the SDK through the listener's getClient callback, so it is set up
     * before getInstance.
     */
    private Client client;
    public CloudCard cloudCard = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_withhold);
        initCloudCard();
    }

    private void initCloudCard() {
        if (client == null) {
            client = new Client();
            client.setAppid(Config.merchantNum);
            client.setTerminal(Config.terminalNo);
        }

        // A failing getInstance is only printed, leaving cloudCard null. Nothing below reads it.
        if (cloudCard == null) {
            try {
                cloudCard = CloudCard.getInstance(getApplicationContext(),
                        new ApplicationListener() {

                            @Override
                            public void onWarning(int resultCode) {
                                Utils.print("cloud warning");
                            }

                            @Override
                            public void onSuccess() {
                                Utils.print("cloud success");
                            }

                            @Override
                            public Client getClient() {
                                return client;
                            }

                            @Override
                            public void onError(CloudError resultCode) {
                                Utils.print("cloud error" + resultCode.name());
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the clicked View, which it ignores, and starts the sign request.
     */
    public void updateWithhold(View view) {
        requestWithholdSign();
    }

    /**
     * Sends the sign request with channel "02" and a return_url deep link for the app, with the
     * loading flag off.
     */
    private void requestWithholdSign() {

        ZFBSignReq req = new ZFBSignReq();

        req.customerId = getCustomerId();
        req.channelNo = "02";
        req.return_url = "pingdingshan://card_detail_activity_page";

        RequestSender.send(
                true,
                req.getJsonParams(),
                this,
                false,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            final JSONObject object = new JSONObject(body);
                            // A body without response_detail or orderStr throws JSONException,
                            // which is only printed, so the screen stays open.
                            JSONObject detail = object
                                    .getJSONObject("response_detail");
                            Utils.print(detail.get("orderStr"));

                            // orderStr is URI-encoded into the sign_params query value.
                            String url = "alipays://platformapi/startapp?appId=60000157&appClearTop=false"
                                    + "&startMultApp=YES&sign_params="
                                    + Uri.encode(detail.get("orderStr").toString());
                            // Uses ACTION_VIEW so the system sends the alipays URL to whichever
                            // app handles that scheme.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            startActivity(intent);
                            // The activity closes right after handing off, so the user comes back
                            // through the return_url link rather than to this screen.
                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        // Failures are only logged; the user sees no message and can tap again.
                        Utils.print(message);
                    }
                });
    }
}
