/*
 * Tests four shared helpers directly. First, the notification that CustomNoti posts for each pair
 * of setting flags. Second, Java serialization of a ListVO that carries a drawable icon. Third, an
 * AES round trip. Fourth, a SHA-1 digest of a string and of a file. Only the notification test
 * touches the settings database, and it rewrites both flags before each post.
 */
package net.evrilin.free.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import net.evrilin.free.AppTest;
import net.evrilin.free.R;
import net.evrilin.free.common.Database.HandleDB;
import org.apache.commons.codec.binary.Hex;
import org.junit.Test;

/** CustomNoti's text for the flags, ListVO's serialization, Aes256Util and HashUtil. */
public class CommonTest extends AppTest {

    @Test
    public void notificationTextFollowsTheFlags() {
        String record = app().getString(R.string.evrilin_detect_record);
        String mock = app().getString(R.string.mock_location_complete);
        // Each row holds the M1 flag, the M2 flag and the expected content text. With both flags
        // on, the two strings are joined by a comma and a space. With both off, no notification
        // with id 2000 may exist.
        String[][] cases = {{"Y", "Y", record + ", " + mock}, {"Y", "N", mock}, {"N", "Y", record}, {"N", "N", null}};
        HandleDB db = new HandleDB(app());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (String[] c : cases) {
            // Both flags are written on every pass, so each case starts from its own pair and not
            // from the previous row's values.
            db.updateEvent("setting_flag", c[0], "M1");
            db.updateEvent("setting_flag", c[1], "M2");
            new CustomNoti(app()).set_notification("mock");
            // The lookup is by id 2000 in the shadow manager, and a null result means nothing was
            // posted under that id.
            Notification posted = shadowOf(nm).getNotification(2000);
            if (c[2] == null) {
                assertNull(posted);
            } else {
                assertEquals(c[2], shadowOf(posted).getContentText());
                // A channel must also exist under the posted notification's channel id, because
                // Android 8 and later do not show notifications posted to a missing channel.
                assertNotNull(nm.getNotificationChannel(posted.getChannelId()));
            }
        }
    }

    @Test
    public void listEntryWithItsIconSerializes() throws Exception {
        ListVO vo = new ListVO();
        vo.setAppName("Ears");
        // ColorDrawable does not implement Serializable, so this round trip requires ListVO's
        // serialized form to cope with its icon; only the name is checked after reading back.
        vo.setAppIcon(new ColorDrawable(Color.RED));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(vo);
        ListVO read = (ListVO) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Ears", read.getAppName());
    }

    @Test
    public void aesDecodesWhatItEncodes() throws Exception {
        Aes256Util aes = new Aes256Util("0123456789abcdef0123456789abcdef");
        String sealed = aes.encode("spy check 42");
        // The sealed text must differ from the input and decode back to it with the same
        // 32-character key.
        assertNotEquals("spy check 42", sealed);
        assertEquals("spy check 42", aes.decode(sealed));
    }

    @Test
    public void sha1OfTextAndOfFile() throws Exception {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtil.getHashHexString("abc"));
        // A temporary file holding the same three bytes must give the same digest as the string;
        // the raw digest bytes are hex-encoded with commons-codec for the comparison.
        File file = File.createTempFile("hash", ".bin");
        Files.writeString(file.toPath(), "abc");
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hex.encodeHexString(HashUtil.getHash(file)));
    }
}
