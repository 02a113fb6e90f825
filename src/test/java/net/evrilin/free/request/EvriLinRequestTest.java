/*
 * Exercises the analysis-request tab inside EvriLin with one installed package whose APK path each
 * test supplies. Both tests use requestTab and agree. requestTab opens the host with check "2" and
 * fetches tab3. agree clicks the only row, accepts the agreement dialog and waits until a dialog
 * with an OK button follows. The tests then differ in whether a VendorServer is listening.
 */
package net.evrilin.free.request;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import net.evrilin.free.AppTest;
import net.evrilin.free.EvriLin;
import net.evrilin.free.R;
import net.evrilin.free.stubs.VendorServer;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

/** Tab 3: the analysis request, through EvriLin. */
public class EvriLinRequestTest extends AppTest {

    private EvriLinRequest requestTab(File apk) {
        install("com.example.ears", "Ears", apk.getPath());
        EvriLin tabs = tabs("2");
        return (EvriLinRequest) tabs.getLocalActivityManager().getActivity("tab3");
    }

    private void agree(EvriLinRequest request) {
        ListView lv = request.lv;
        View row = lv.getAdapter().getView(0, null, lv);
        // The row's spy image must be hidden before the row is clicked.
        assertEquals(View.GONE, row.findViewById(R.id.spy_app_image).getVisibility());
        row.performClick();
        assertEquals("Ears", text(dialog(), R.id.dialog_title));
        click(dialog(), R.id.dialog_agreeButton);
        // The result dialog appears asynchronously, so the helper polls for its OK button before
        // callers read the content text.
        await(() -> dialog().findViewById(R.id.dialog_okButton) != null);
    }

    @Test
    public void listsOtherAppsAndSendsTheAgreedOne() throws Exception {
        File apk = File.createTempFile("ears", ".apk");
        // The APK must exist with real contents, because the expected request carries the SHA-1 of
        // its bytes, recomputed here with commons-codec.
        Files.writeString(apk.toPath(), "apk bytes");
        VendorServer vendor = VendorServer.start();
        try {
            EvriLinRequest request = requestTab(apk);
            assertEquals(1, request.lv.getAdapter().getCount());

            agree(request);
            assertEquals(request.getString(R.string.request_received, "1"), text(dialog(), R.id.dialog_content));
            String sha1 = DigestUtils.sha1Hex(Files.readAllBytes(apk.toPath()));
            // VendorServer records each request it receives; the expected entry is the package
            // name, label and hex digest joined by commas.
            assertEquals("com.example.ears,Ears," + sha1, vendor.analysisRequests.get(0));
        } finally {
            vendor.stop();
        }
    }

    @Test
    public void serverDownShowsTheFailure() throws Exception {
        VendorServer vendor = VendorServer.start();
        // Stopping the server right after starting it leaves nothing listening, so the agreed
        // request must end with the request_failed text.
        vendor.stop();
        EvriLinRequest request = requestTab(new File("/data/app/com.example.ears-1/base.apk"));
        agree(request);
        assertEquals(request.getString(R.string.request_failed), text(dialog(), R.id.dialog_content));
    }
}
