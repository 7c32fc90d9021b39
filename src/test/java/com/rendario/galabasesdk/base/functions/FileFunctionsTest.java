/*
 * Drives the file-related SDK functions the way Unity does: each test looks a function up by name
 * on the shared SDK manager and calls it with a string argument and the activity. It then checks
 * the returned string, the files left on disk or the events logged. Each test gets a fresh
 * Robolectric activity, a new event log and the activity's external "test" files folder, where the
 * write helper puts its inputs. Copy and patch report only through events, so those tests wait on
 * the log before asserting. Information, prefs, fetch and install answer through call's return
 * value.
 */
package com.rendario.galabasesdk.base.functions;

import static com.rendario.galabasesdk.base.GalaBaseSdkManager.getGalaBaseSdkManagerInstance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FileFunctionsTest {
    private Activity activity;
    private UnityEventLog events;
    private File dir;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        events = new UnityEventLog();
        // Every file the tests create goes under this folder, so the outputs of one test sit
        // beside its own inputs.
        dir = activity.getExternalFilesDir("test");
    }

    /**
     * Writes the bytes to a file of that name under dir, replacing any earlier content, and
     * returns the file. Files.write creates no parent folders, so the name must not point into a
     * subfolder that doesn't exist yet.
     */
    private File write(String name, byte[] bytes) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void copyRoundTripsAndAMissingSourceFails() throws Exception {
        File source = write("a.txt", "copy me".getBytes(StandardCharsets.UTF_8));
        // The sub/dir folders don't exist yet, so the successful copy checked below must create
        // them.
        File target = new File(dir, "sub/dir/b.txt");
        // Event name under which both copy calls report; its data is JSON carrying a "state"
        // field.
        String copy = "gala_base_copy_file_2_path_state";
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_copy_file_2_path").call(new JSONObject().put("sourcePath", source.getPath())
                .put("targetPath", target.getPath()).toString(), activity);
        // The second copy starts from a file that was never written, so it must end in the fail
        // state.
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_copy_file_2_path").call(new JSONObject().put("sourcePath", new File(dir, "none").getPath())
                .put("targetPath", new File(dir, "c.txt").getPath()).toString(), activity);
        // Both copies report asynchronously, so the test waits until two states are logged under
        // that name. Their order is not checked; with exactly two entries, containing both strings
        // means one success and one fail.
        UnityEventLog.await(() -> events.data(copy).size() == 2);

        assertEquals("copy me", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        String states = String.join(" ", events.data(copy));
        assertTrue(states, states.contains("\"state\":\"success\"") && states.contains("\"state\":\"fail\""));
    }

    @Test
    public void fileInformationTellsSizeAndMd5OrThatTheFileIsMissing() throws Exception {
        File file = write("info.txt", "abc".getBytes(StandardCharsets.UTF_8));
        // File information takes the plain path, not JSON, and answers with a JSON string in which
        // isExist is the string "true", not a boolean.
        JSONObject info = new JSONObject((String) getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_file_information").call(file.getPath(), activity));
        assertEquals("true", info.getString("isExist"));
        // 3 is the byte count of the UTF-8 text "abc" written above.
        assertEquals(3, info.getLong("size"));
        // The expected value is the lower-case hex MD5 digest of those same three bytes.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", info.getString("md5"));

        // For a missing file the answer holds only isExist, with no size or md5 keys at all.
        assertEquals("{\"isExist\":\"false\"}", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_file_information").call(new File(dir, "none").getPath(), activity));
    }

    @Test
    public void prefsSetThenGetRoundTrips() throws Exception {
        // Prefs set takes one JSON object and stores each key/value pair in it, answering "true".
        // As k2 shows, keys need no particular form.
        assertEquals("true", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_prefs_set_string").call("{\"call_unity_data\":\"v1\",\"k2\":\"v2\"}", activity));
        assertEquals("v1", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_prefs_get_string").call("call_unity_data", activity));
        assertEquals("v2", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_prefs_get_string").call("k2", activity));
        // A key that was never stored reads back as the empty string rather than null.
        assertEquals("", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_prefs_get_string").call("never_set", activity));
        // Text that doesn't parse as a JSON object is refused with "false".
        assertEquals("false", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_prefs_set_string").call("not json", activity));
    }

    @Test
    public void fetchReadsAnAssetWholeOrGivesEmpty() throws Exception {
        // The expected text is read from the build's merged assets folder, relative to the working
        // directory, so this test needs a build that has produced that folder.
        byte[] expected = Files.readAllBytes(new File("target/merged-assets/gala_sdk_config.properties").toPath());
        assertEquals(new String(expected, StandardCharsets.UTF_8), getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_fetch_txt_for_file").call("gala_sdk_config.properties", activity));
        // A missing asset gives the empty string instead of an error.
        assertEquals("", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_fetch_txt_for_file").call("no_such_file.txt", activity));
    }

    @Test
    public void patchBuildsTheNewFileAndABadPatchFails() throws Exception {
        byte[] oldBytes = "game data, version 1, level list a b c".getBytes(StandardCharsets.UTF_8);
        byte[] newBytes = "game data, version 2, level list a b c d e".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // jbsdiff writes a bsdiff-format patch turning oldBytes into newBytes, so gala_base_patch
        // must apply that format to pass.
        Diff.diff(oldBytes, newBytes, patch);
        File oldFile = write("old.bin", oldBytes);
        File patchFile = write("p.patch", patch.toByteArray());
        // The out folder doesn't exist yet, so a successful patch must create it.
        File newFile = new File(dir, "out/new.bin");

        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_patch").call(new JSONObject().put("oldFilePath", oldFile.getPath()).put("patchFilePath", patchFile.getPath())
                .put("newFilePath", newFile.getPath()).toString(), activity);
        // Patching reports only through events, so the test waits for the success event before
        // reading the result file.
        UnityEventLog.await(() -> !events.data("on_base_call_back_patch_success").isEmpty());
        assertArrayEquals(newBytes, Files.readAllBytes(newFile.toPath()));

        // Passing the old file as the patch gives input that isn't a patch at all, and this must
        // end in the fail event.
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_patch").call(new JSONObject().put("oldFilePath", oldFile.getPath()).put("patchFilePath", oldFile.getPath())
                .put("newFilePath", new File(dir, "bad.bin").getPath()).toString(), activity);
        UnityEventLog.await(() -> !events.data("on_base_call_back_patch_fail").isEmpty());
        // After the failure, out still holds only new.bin and bad.bin was never created, so a
        // failed patch leaves no partial output behind.
        assertEquals("[new.bin]", Arrays.toString(new File(dir, "out").list()));
        assertFalse(new File(dir, "bad.bin").exists());
    }

    /** FileProvider keeps its roots in a static cache, which would hold another test's folders. */
    private static void clearFileProviderCache() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void installApkStartsTheInstallerThroughTheFileProvider() throws Exception {
        File apk = write("game.apk", new byte[]{1, 2, 3});
        // Cleared before the call, so the provider resolves its roots for this test's app.
        clearFileProviderCache();
        assertEquals("true", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_install_apk").call(apk.getPath(), activity));
        // Cleared again after the call, so the roots cached just now don't reach later tests.
        clearFileProviderCache();
        // The installer is started as an activity, which the activity's shadow records instead of
        // launching.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The data URI's authority is the package name plus ".galafileprovider", so the APK is
        // shared through that provider rather than as a raw file path.
        assertEquals(activity.getPackageName() + ".galafileprovider", intent.getData().getAuthority());

        // For an APK path that doesn't exist, the function answers "false".
        assertEquals("false", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_install_apk").call(new File(dir, "none.apk").getPath(), activity));
    }
}
