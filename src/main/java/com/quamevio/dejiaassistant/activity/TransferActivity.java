package com.quamevio.dejiaassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.fragment.TransferAmountFragment;
import com.quamevio.dejiaassistant.fragment.TransferIdFragment;

/**
 * Hosts the transfer steps in fl_fragment_container: TransferIdFragment looks up the recipient
 * and replaces itself with TransferAmountFragment (no, user_pic, name).
 * <ul>
 * <li>From the wallet (extras valid_amount, show_valid_amount): TransferAmountFragment transfers
 * wallet money, sets RESULT_OK and finishes this activity.</li>
 * <li>From ContractActivity (no extras): the e-currency transfer, so the recipient found is handed
 * to TransferNextActivity instead of the wallet amount step.</li>
 * </ul>
 */
public class TransferActivity extends ToolBarActivity {

    private static final int REQUEST_TRANSFER_NEXT = 1;

    private boolean forContract;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_transfer);
        forContract = !getIntent().hasExtra("valid_amount");
        toolBarView.setTitles("返回", forContract ? "转让" : "转账", null);
        bindBackClick();
    }

    @Override
    protected void initData() {
        if (getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_fragment_container, new TransferIdFragment()).commit();
        }
    }

    @Override
    protected void bindEvent() {
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (forContract && fragment instanceof TransferAmountFragment) {
            startActivityForResult(new Intent(this, TransferNextActivity.class)
                    .putExtras(fragment.getArguments()), REQUEST_TRANSFER_NEXT);
            // Back from TransferNextActivity returns to the number entry.
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TRANSFER_NEXT && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
