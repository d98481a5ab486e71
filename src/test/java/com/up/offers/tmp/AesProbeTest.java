package com.up.offers.tmp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class AesProbeTest {
  @Test public void probe() throws Exception {
    com.up.offers.AesCipher a = com.up.offers.AesCipher.getInstance();
    String e1 = a.encrypt("offers_winad.db", "X"), e2 = a.encrypt("offers_winad.db", "X");
    System.out.println("PROBE " + e1 + " " + e2 + " dec=" + a.decrypt("offers_winad.db", e1) + " prov=" + java.security.SecureRandom.getInstance("SHA1PRNG").getProvider());
  }
}
