/*
 * Checks that purchase data is accepted only when its RSA signature verifies under the configured
 * public key. Each test instance generates a new 2048-bit key pair. The public half is handed to
 * the code under test as Base64 of its X.509 encoding, and sign uses the private half to produce
 * Base64 SHA1withRSA signatures over UTF-8 bytes. One test calls SignatureVerifier.verify
 * directly; the other feeds signed and forged purchases to BillingManager.onPurchasesUpdated and
 * checks what it keeps and what it reports to its listener.
 */
package net.alvanex.lockapp.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/** A purchase counts only when its signature verifies against the app's public key. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseVerificationTest {
    /**
     * The signed purchase JSON; forgeries change only its product id.
     */
    private static final String JSON =
            "{\"orderId\":\"GPA.1\",\"productId\":\"bl_plus_yearly_6euros\",\"purchaseToken\":\"token\",\"purchaseState\":0}";

    private final KeyPair keys = newKeys();
    private final String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

    @Test
    public void signatureCheckAcceptsOnlyTheSignedDataUnderTheRightKey() throws Exception {
        String signature = sign(JSON);
        assertTrue(SignatureVerifier.verify(publicKey, JSON, signature));

        // Changing one field of the signed text must fail, and so must the right text checked
        // under a different key.
        assertFalse(SignatureVerifier.verify(publicKey, JSON.replace("6euros", "12euros"), signature));
        String otherKey = Base64.getEncoder().encodeToString(newKeys().getPublic().getEncoded());
        assertFalse(SignatureVerifier.verify(otherKey, JSON, signature));
        // Malformed key or signature input, including an empty signature, must make verify return
        // false, because an exception would fail the test.
        assertFalse(SignatureVerifier.verify("bm90IGEga2V5", JSON, signature));
        assertFalse(SignatureVerifier.verify(publicKey, JSON, "*not base64*"));
        assertFalse(SignatureVerifier.verify(publicKey, JSON, ""));
    }

    @Test
    public void purchaseWithABadSignatureChangesNothing() throws Exception {
        List<List<Purchase>> loaded = new ArrayList<>();
        // Each list the listener receives is copied into loaded at the moment of the call.
        BillingManager manager = new BillingManager(RuntimeEnvironment.getApplication(), publicKey,
                new BillingManager.BillingManagerListener() {
                    public void onPurchaseError(int error) {}
                    public void onBillingConnected() {}
                    public void onPurchasesLoaded(List<Purchase> purchases, boolean isFreshPurchase) {
                        loaded.add(new ArrayList<>(purchases));
                    }
                });
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

        String forged = JSON.replace("6euros", "12euros");
        // The signature was made over the original JSON, not the forged text, so this purchase
        // must be rejected.
        manager.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(forged, sign(JSON))));
        // Idling runs whatever the manager posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.getPurchases().isEmpty());
        // The listener is still called exactly once for the rejected purchase, with an empty list.
        assertEquals(Collections.singletonList(Collections.emptyList()), loaded);

        manager.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(JSON, sign(JSON))));
        shadowOf(Looper.getMainLooper()).idle();
        // A correctly signed purchase is kept, and its product id is read back from the JSON.
        assertEquals("bl_plus_yearly_6euros", manager.getPurchases().get(0).getSkus().get(0));
    }

    private String sign(String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    /**
     * Checked exceptions are wrapped in AssertionError so that a field initializer can call this
     * method.
     */
    private static KeyPair newKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
