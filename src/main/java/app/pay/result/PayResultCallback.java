/*
 * Receives a payment outcome through AlipayResultActivity.do_, wraps the three values in a
 * PayResult, passes it to PayTask.onPayResult with the owning task, then counts down the shared
 * latch.
 */
package app.pay.result;

import com.alipay.sdk.app.AlipayResultActivity;

import java.util.concurrent.CountDownLatch;

import app.pay.sdk.core.PayResult;

public class PayResultCallback implements AlipayResultActivity.do_ {
    public final PayTask owner;
    public final CountDownLatch latch;

    public PayResultCallback(PayTask task, CountDownLatch countDownLatch) {
        this.owner = task;
        this.latch = countDownLatch;
    }

    @Override // com.alipay.sdk.app.AlipayResultActivity.do_
    public void a(int resultCode, String resultStatus, String result) {
        PayTask.onPayResult(this.owner, PayResult.create(resultCode, resultStatus, result));
        // Counting down last means a thread blocked on the latch resumes only after onPayResult
        // has returned.
        this.latch.countDown();
    }
}
