package zz;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class A3ScratchTest {
    @Test public void t() throws Exception {
        ftp.FtpNotifier n = new ftp.FtpNotifier(RuntimeEnvironment.getApplication());
        n.showActivityNotification("filename", "t", "x", 86, com.dorlara.fileTransfer.ftp.server.FtpServerActivity.class);
        n.getNotificationManager().cancel(86);
    }
}
