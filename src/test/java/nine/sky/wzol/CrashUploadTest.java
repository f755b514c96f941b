/*
 * Runs the game's ONCRASH call against an Apache FtpServer on the loopback address with explicit
 * TLS. NativeCrashManager's static host and port point at that server for the call and are
 * restored after it. Four dumps sit in the external log directory. The call must upload three,
 * each named with the device id, a hyphen and the file name, each with a .faketrace text beside
 * it, and delete the three sent dumps here. Which dump stays is not fixed, so the check accepts
 * any one, as long as the other three arrive intact.
 */
package nine.sky.wzol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import com.nornetia.sbkcq.AppTestSupport;
import com.nornetia.sbkcq.ProcessCall;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Crash upload: the game's ONCRASH call sends the dumps over explicit FTPS to a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class CrashUploadTest {
    /**
     * Device id the telephony shadow reports; uploaded names start with it.
     */
    private static final String IMEI = "864000000000001";

    @Test
    public void onCrashSendsAtMostThreeDumpsWithTheirTracesOverFtpsAndDeletesThem() throws Exception {
        MainActivity act = AppTestSupport.launchMain();
        // READ_PHONE_STATE is granted so the app may read the device id set next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        File dumps = new File(Environment.getExternalStorageDirectory(), "log");
        dumps.mkdirs();
        for (int i = 1; i <= 4; i++) {
            Files.write(new File(dumps, "crash" + i + ".dmp").toPath(), ("minidump " + i).getBytes());
        }
        File home = Files.createTempDirectory("ftps").toFile();
        FtpServerFactory factory = new FtpServerFactory();
        FtpServer server = startFtps(factory, home);
        String host = NativeCrashManager.URL;
        int port = NativeCrashManager.PORT;
        try {
            NativeCrashManager.URL = "127.0.0.1";
            NativeCrashManager.PORT = factory.getListener("default").getPort();
            WzolJni.call(ProcessCall.ONCRASH, "");
            // Six files on the server means three dumps plus three traces; one dump left locally
            // shows the three sent ones were deleted.
            AppTestSupport.waitFor("three dumps and traces sent, and deleted here",
                    () -> home.list().length == 6 && dumps.list().length == 1);
        } finally {
            server.stop();
            NativeCrashManager.URL = host;
            NativeCrashManager.PORT = port;
        }
        String left = dumps.list()[0];
        for (int i = 1; i <= 4; i++) {
            File sent = new File(home, IMEI + "-crash" + i + ".dmp");
            File trace = new File(home, IMEI + "-crash" + i + ".faketrace");
            boolean kept = left.equals("crash" + i + ".dmp");
            // A dump is on the server together with its trace exactly when it is not the one left
            // behind.
            assertEquals(left, !kept, sent.exists() && trace.exists());
            if (!kept) {
                assertEquals("minidump " + i, Files.readString(sent.toPath()));
                String text = Files.readString(trace.toPath());
                // Each trace names the app package and the device id.
                assertTrue(text, text.contains("Package: com.nornetia.sbkcq") && text.contains("DeviceId(IMEI): " + IMEI));
            }
        }
    }

    /** Apache FtpServer on 127.0.0.1 with explicit TLS (AUTH TLS); the app's user, home directory home. */
    private FtpServer startFtps(FtpServerFactory factory, File home) throws Exception {
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        // The keystore comes from the test classpath; its password must match the one set next.
        ssl.setKeystoreFile(new File(getClass().getResource("/ftps.jks").toURI()));
        ssl.setKeystorePassword("ftpstest");
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the listener take any free port; the test reads it back through
        // factory.getListener once the server runs.
        listener.setPort(0);
        listener.setSslConfiguration(ssl.createSslConfiguration());
        // Not implicit: clients connect in plain text and upgrade with AUTH TLS, the explicit mode
        // this upload uses.
        listener.setImplicitSsl(false);
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        // Clear-text passwords let the user be saved with NativeCrashManager's credentials exactly
        // as they are.
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        factory.setUserManager(users.createUserManager());
        BaseUser user = new BaseUser();
        user.setName(NativeCrashManager.FTP_USERNAME);
        user.setPassword(NativeCrashManager.FTP_PASSWORD);
        user.setHomeDirectory(home.getAbsolutePath());
        // Write permission lets uploads be stored under home.
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }
}
