/*
 * Loads the native diagnosis library and calls ComJni's private SendMessage and PostMessage
 * through reflection. Each record sits at GUI buffer offset 0, with the type at byte 2, the
 * subtype at byte 3, and GBK texts that follow it. A proxy ITaskCallback answers for the screen
 * and records each callback with its arguments, so the decoding of each record is compared as one
 * string. Replies written back by ComJni or DiagService are read from the buffer through
 * getGUIData. A proxy Transfer answers for the box's link in the baud and serial tests.
 * DataFlowCsvFile is checked on a file of its own.
 */
package com.obvefen.app.diagnosis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.obvefen.ITaskBinder;
import com.obvefen.ITaskCallback;
import com.obvefen.app.Host;
import com.obvefen.app.Transfer;
import com.obvefen.app.utils.DataFlowCsvFile;
import com.obvefen.gui.ComJni;
import com.obvefen.gui.ConnDevices;
import com.obvefen.gui.DiagService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/** The GUI buffer layouts ComJni reads, the reply slots DiagService writes, and the stream CSV rows. */
@RunWith(RobolectricTestRunner.class)
public class DiagProtocolTest {
    /**
     * Records carry GBK text, and the CSV file is read back as GBK.
     */
    static final Charset GBK = Charset.forName("GBK");
    final ComJni jni = ComJni.instance();
    /**
     * One entry per callback, as the method name followed by Arrays.deepToString of its arguments.
     * record() clears it before each call.
     */
    final List<String> calls = new ArrayList<>();
    /** What the screen's boolean callbacks answer. */
    boolean answer;

    @Before
    public void setUp() {
        // Loads libdiag-lib.so from the first java.library.path entry before any ComJni call.
        System.load(new File(System.getProperty("java.library.path").split(File.pathSeparator)[0], "libdiag-lib.so").getPath());
        // A new zeroed buffer of 0x10000 bytes each test, so offsets up to 0xFFFF are valid and no
        // reply from an earlier test remains.
        jni.setGUIBuf(0, new byte[0x10000], 0x10000);
        // the screen's side: records each callback; ActShow answers 3, CdsShow 5, CdsSelectGetItem lines 2 and 5
        DiagService.mCallback = (ITaskCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ITaskCallback.class},
                (p, m, args) -> {
                    // Object methods such as hashCode are answered without being recorded.
                    // toString gives "screen".
                    if (m.getDeclaringClass() == Object.class) return m.getName().equals("toString") ? "screen" : 0;
                    calls.add(m.getName() + Arrays.deepToString(args == null ? new Object[0] : args));
                    Class<?> r = m.getReturnType();
                    // A String callback returns "/r/", then its first argument, "|", then its
                    // second. For example, ("C9关键字", "1") gives /r/C9关键字|1. Boolean callbacks
                    // return the answer field, and int callbacks return 0.
                    return r == boolean.class ? answer : r == byte.class ? (byte) (m.getName().equals("ActShow") ? 3 : 5)
                            : r == int.class ? 0 : r == byte[].class ? new byte[]{2, 5} : r == String.class ? "/r/" + args[0] + "|" + args[1] : null;
                });
    }

    private Object call(String name, Object... args) throws Exception {
        // Takes the first declared method with that name, whatever its parameters. setAccessible
        // opens the private ones.
        Method m = Arrays.stream(ComJni.class.getDeclaredMethods()).filter(x -> x.getName().equals(name)).findFirst().get();
        m.setAccessible(true);
        return m.invoke(jni, args);
    }

    /** Puts a record at 0 (its type at [2], subtype at [3]), sends or posts it, returns the callback made. */
    private String record(String how, long wParam, int type, int stype, byte[]... parts) throws Exception {
        // The record is copied to offset 0 and the native call gets (0, wParam, 0). Only the first
        // callback is returned, or null when there was none.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[]{0, 0, (byte) type, (byte) stype});
        for (byte[] p : parts) b.write(p);
        jni.setGUIBuf(0, b.toByteArray(), b.size());
        calls.clear();
        call(how, 0L, wParam, 0L);
        return calls.isEmpty() ? null : calls.get(0);
    }

    private String send(int type, int stype, byte[]... parts) throws Exception {
        // send and post differ only in the native entry point. Both use wParam 0x10000001.
        return record("SendMessage", 0x10000001L, type, stype, parts);
    }

    private String post(int type, int stype, byte[]... parts) throws Exception {
        return record("PostMessage", 0x10000001L, type, stype, parts);
    }

    /** A text after its 2-byte big-endian length. */
    static byte[] t(String s) {
        // The high byte, then the low byte, of the GBK length. For example, "P0101" becomes 0, 5,
        // P, 0, 1, 0, 1, and a 300-byte text would start 1, 44.
        byte[] x = s(s), out = Arrays.copyOf(b(x.length >> 8, x.length), x.length + 2);
        System.arraycopy(x, 0, out, 2, x.length);
        return out;
    }

    static byte[] b(int... v) {
        byte[] out = new byte[v.length];
        // Keeps only the low 8 bits of each value, so 0xA5 is stored as -91.
        for (int i = 0; i < v.length; i++) out[i] = (byte) v[i];
        return out;
    }

    static byte[] s(String s) {
        return s.getBytes(GBK);
    }

    /** GUI buffer bytes, one char each. */
    private String gui(int off, int len) throws Exception {
        // ISO-8859-1 maps each byte to the char with the same value, so expected strings spell out
        // raw bytes.
        return new String((byte[]) call("getGUIData", off, len), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void sendMessageRecordsReachTheCallbacksDecoded() throws Exception {
        assertEquals("MenuAdd[读取故障码]", send(0x01, 2, t("读取故障码")));
        // The b(0) after each text is its NUL. A non-empty third text gives DtcAdd1 with three
        // arguments, and an empty one gives DtcAdd with two.
        assertEquals("DtcAdd1[P0101, 空气流量计, 当前]", send(0x02, 2, t("P0101"), b(0), t("空气流量计"), b(0), t("当前")));
        assertEquals("DtcAdd[P0300, 失火]", send(0x02, 2, t("P0300"), b(0), t("失火"), b(0), t("")));
        assertEquals("CdsAdd1[7, 12.45, V]", send(0x04, 2, b(7), t("12.45"), t("V")));
        assertEquals("ActAdd[风扇状态, 开启, ]", send(0x06, 2, t("风扇状态"), b(0), t("开启"), b(0), t("")));
        // The leading byte 1 is reported last, after the text and an empty one.
        assertEquals("ActAddButton[关闭, , 1]", send(0x06, 4, b(1), t("关闭")));
        // The 4 is the column count, and the four values after it are passed on as a list.
        assertEquals("DtcMultiInit[4, [25, 25, 25, 30]]", send(0x33, 1, b(1, 4, 25, 25, 25, 30)));
        assertEquals("DtcMultiAdd2[P0300, , 2]", send(0x33, 2, b(0, 2), t("P0300"), b(0), t("")));
        // 0, 1 is the length of "2", and 0, 19 is the length of the list: 3 + 6 (不调整 in GBK) + 3 +
        // 7 = 19. Splitting on @*@ gives the two items, and the 2 comes last.
        assertEquals("MenuExAdd[[不调整, +50 rpm], 2]", send(0x0F, 2, b(0, 1, 0, 19), s("2"), s("@*@不调整@*@+50 rpm")));
        // [6] the state's length, from [8] the lengths of the texts that follow the state at [18]
        assertEquals("MenuCtrlAdd1[3, 1, 5, [40, 60], [手动, 自动], 2]", send(0x34, 2,
                b(0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 7, 0, 11), s("2"), s("3"), s("1"), s("5"), s("40@*@60"), s("手动@*@自动")));
        // The same layout with the last two lengths 0. The texts are state "3", then "3", "1" and
        // 自动 (4 GBK bytes), and the call becomes MenuCtrlAdd2 with the state last.
        assertEquals("MenuCtrlAdd2[3, 1, [自动], 3]", send(0x34, 2, b(0, 0, 0, 1, 0, 1, 0, 1, 0, 4, 0, 0, 0, 0), s("3"), s("3"), s("1"), s("自动")));
        // Each text follows a 4-byte big-endian length: 1, then 6 for C9.bin, then 10 for
        // /sdcard/r/.
        assertEquals("ReflashDataDownload[1, C9.bin, /sdcard/r/]", send(0x31, 0, b(0, 0, 0, 0, 0, 0, 1), s("1"),
                b(0, 0, 0, 6), s("C9.bin"), b(0, 0, 0, 10), s("/sdcard/r/")));
        // what ComJni writes back for the engine: the stream's item lines, the stream and actuator results
        send(0x03, 4);
        assertEquals("\2\2\5", gui(0, 3));
        send(0x04, 3);
        send(0x06, 3);
        // The results sit in the last bytes of the buffer: ActShow's 3 at 0xFFFB and CdsShow's 5
        // at 0xFFFE.
        assertEquals("\3\0\0\5", gui(0xFFFB, 4));
        // the app's base folder: the module's library path less its last five parts
        jni.setExePath("/s/obvefen/Diagnosis/Engine/DEMO/V1.00/libdiag-lib.so");
        // The call returns 1 and writes "/s/obvefen/", 11 chars, plus a NUL.
        assertEquals(1L, call("SendMessage", 0L, 0xFFFF0010L, 0L));
        assertEquals("/s/obvefen/\0", gui(0, 12));
    }

    @Test
    public void postMessageBoxesAndTaskEnd() throws Exception {
        // the colour: the four bytes after the text's NUL, unsigned
        assertEquals("MsgShowMessage[确定清除?, 2, 32801]", post(0x40, 2, t("确定清除?"), b(0, 0, 0, 0x80, 0x21)));
        // 4 header bytes plus t("诊断座") (2 + 6) is 12, so the padding puts the image name at offset
        // 2000.
        assertEquals("MsgShowMessageImage[诊断座, obd.bmp, 2]", post(0x40, 18, t("诊断座"), new byte[2000 - 12], t("obd.bmp")));
        jni.setGUIBuf(2000, t("VIN"), 5);
        jni.setGUIBuf(4000, t("LSV"), 5);
        jni.setGUIBuf(6000, t("17"), 4);
        // The prompt comes from the record, the three texts from offsets 2000, 4000 and 6000, and
        // subtype 3 is passed between them.
        assertEquals("MsgInputBox[请输入, VIN, 3, LSV, 17]", post(0x41, 3, t("请输入")));
        jni.setGUIBuf(1000, t("C:\\cfg\\a"), 10);
        // The path at offset 1000 comes back with its backslashes turned into slashes. Subtype 1
        // gives true, and subtype 0 gives false.
        assertEquals("FileDialog[true, *.bin, C:/cfg/a]", post(0x60, 1, t("*.bin")));
        assertEquals("FileDialog[false, *.bin, C:/cfg/a]", post(0x60, 0, t("*.bin")));
        assertEquals("CloseDialogWait[]", record("PostMessage", 0x10000002L, 0, 0));
        // These two wParams are decided by wParam alone, with an all-zero record.
        assertEquals("TaskStatus[false]", record("PostMessage", 0xFFFF0002L, 0, 0));
    }

    @Test
    public void menuCtrlRowsAreAddedOnceAndListRecordsReportTheScreensSuccess() throws Exception {
        // All boolean callbacks now report success.
        answer = true;
        // Only the state and one text have lengths, 1 and 4, which gives the plain MenuCtrlAdd.
        send(0x34, 2, b(0, 0, 0, 1, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0), s("1"), s("标定"));
        // Exactly one callback per row: the list holds that call and nothing else.
        assertEquals(List.of("MenuCtrlAdd[标定, 1]"), calls);
        send(0x34, 2, b(0, 0, 0, 1, 0, 1, 0, 1, 0, 4, 0, 0, 0, 0), s("3"), s("3"), s("1"), s("自动"));
        assertEquals(List.of("MenuCtrlAdd2[3, 1, [自动], 3]"), calls);
        jni.setGUIBuf(0, b(0, 0, 0x0d, 1), 4);
        // SendMessage returns 1 for the 0x0d record while the screen answers true.
        assertEquals(1L, call("SendMessage", 0L, 0x10000001L, 0L));
    }

    /** The box's link as the app hands it to the service: readFrame gives the queued replies. */
    private List<Object> link(Deque<byte[]> replies) {
        List<Object> rates = new ArrayList<>();
        DiagService.transfer = (Transfer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Transfer.class},
                (p, m, args) -> {
                    // Each baud rate the service sets is recorded. readFrame hands out the queued
                    // replies in order, then null once the queue is empty.
                    if (m.getName().equals("setBaudRate")) rates.add(args[0]);
                    Class<?> r = m.getReturnType();
                    return m.getName().equals("readFrame") ? replies.poll() : r == boolean.class ? true : r == int.class ? 0 : null;
                });
        return rates;
    }

    @Test
    public void baudHandshakeGoesOnOnlyOnTheBoxsOkReply() throws Exception {
        // A5 A5, a length of 0 2, F1, a status byte, then 55. The refused reply below has status
        // 1. The rate bytes 0x25 0x80 are 9600.
        byte[] ok = b(0xA5, 0xA5, 0, 2, 0xF1, 0, 0x55);
        byte[] rate = b(0, 0, 0, 0, 0, 0x25, 0x80);
        List<Object> rates = link(new ArrayDeque<>(List.of(b(0xA5, 0xA5, 0, 2, 0xF1, 1, 0x55))));
        send(0x32, 0, rate);
        // A status of 1 means setBaudRate is never called.
        assertEquals("the box refused", List.of(), rates);
        link(new ArrayDeque<>(List.of(b(0xA5, 0xA5))));
        // No new record is placed, so the 0x32 record from the send above is read again. A
        // two-byte reply still gives 1.
        assertEquals(1L, call("SendMessage", 0L, 0x10000001L, 0L));
        rates = link(new ArrayDeque<>(List.of(ok, b(0xA5))));
        assertEquals(1L, call("SendMessage", 0L, 0x10000001L, 0L));
        // With the OK reply, the rate 9600 from the record is set exactly once.
        assertEquals(List.of(9600), rates);
    }

    @Test
    public void serviceSerialWithoutAFullReplyAndTheLinkDroppedOnUnregister() throws Exception {
        DiagService svc = Robolectric.buildService(DiagService.class).create().get();
        ITaskBinder binder = ITaskBinder.Stub.asInterface(svc.onBind(null));
        link(new ArrayDeque<>());
        // With no reply queued, getSN gives an empty string.
        assertEquals("no reply", "", binder.getSN());

        Intent bind = new Intent(Host.app(), DiagService.class);
        // Routes the bind intent to this service's binder, so bindService connects to svc.
        shadowOf(Host.app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(Host.app(), DiagService.class), svc.onBind(bind));
        ConnDevices conn = ConnDevices.instance(Host.app());
        conn.bindService();
        Host.idle();
        // Binding hands ConnDevices' transfer to the service, and unregisTransfer clears it again.
        assertSame(conn.transfer, DiagService.transfer);
        conn.unregisTransfer();
        assertNull(DiagService.transfer);
    }

    @Test
    public void splitStrDropsEmptyPieces() throws Exception {
        // Splitting on @*@ drops empty pieces at the start, in the middle and at the end. A string
        // without the separator stays whole, and "" gives no pieces.
        assertArrayEquals(new String[]{"a", "b"}, (String[]) call("splitStr", "a@*@@*@b@*@"));
        assertArrayEquals(new String[]{"x"}, (String[]) call("splitStr", "@*@x"));
        assertArrayEquals(new String[]{"abc"}, (String[]) call("splitStr", "abc"));
        assertArrayEquals(new String[0], (String[]) call("splitStr", ""));
    }

    @Test
    public void replySlotsDiagServiceWrites() throws Exception {
        ITaskBinder svc = ITaskBinder.Stub.asInterface(Robolectric.buildService(DiagService.class).create().get().onBind(null));
        svc.setMenuCtrlValue((byte) 127, new String[]{"x@*@", "12@*@"});
        // [0] count; [6] 0x7F last; [8..9] end offset 23; [10..13] the lengths; the texts from 14
        assertEquals("\2", gui(0, 1));
        // The texts at 14 span 4 + 5 bytes, so they end at 14 + 9 = 23, which is 0x17.
        assertEquals("\u007F\0\0\u0017\0\4\0\5x@*@12@*@", gui(6, 17));
        svc.setMenuExValue((byte) 127, s("10"));
        // A count of 2 at offset 0, then 0x7F at offset 6 followed by the text "10".
        assertEquals("\2\0\0\0\0\0\u007F10", gui(0, 9));
        svc.setInputBox((byte) 126, "LSV");
        // 126 (written ~) at offset 3, zeros at 4 and 5, then LSV with its NUL.
        assertEquals("~\0\0LSV\0", gui(3, 7));
        svc.setFileBox((byte) 127, "/a/b");
        // The 0x7F goes to offset 3, and the path goes to offset 2000, NUL-ended.
        assertEquals("\u007F/a/b\0", gui(3, 1) + gui(2000, 5));
        svc.setReflashDataDownload("/r/C9");
        assertEquals("\u007F/r/C9", gui(6, 6));
        svc.setReflashDataDownload("");
        // An empty path writes u at offset 6 in place of 0x7F.
        assertEquals("u", gui(6, 1));
        svc.setCdsValue((byte) -1);
        svc.setCdsUpdate((byte) 0);
        svc.setActValue((byte) 4);
        // The actuator value 4 lands at 0xFFFB, 0xFC at 0xFFFD, and the stream value -1 as 0xFF at
        // 0xFFFE.
        assertEquals("\4\0\u00FC\u00FF", gui(0xFFFB, 4));
    }

    @Test
    public void charsetHelpersAndTheKeywordDownloadOrder() throws Exception {
        assertArrayEquals(s("标定"), (byte[]) call("utf2gbk", "标定".getBytes(StandardCharsets.UTF_8)));
        assertEquals("标定", new String((byte[]) call("gbk2utf", s("标定")), StandardCharsets.UTF_8));
        // The screen's ReflashDataDownload2 is called first, and its String comes back as UTF-8
        // bytes.
        byte[] local = (byte[]) call("ReflashDataDownload", s("C9关键字"), s("1"));
        assertEquals("ReflashDataDownload2[C9关键字, 1]", calls.get(0));
        assertEquals("/r/C9关键字|1", new String(local, StandardCharsets.UTF_8));
    }

    @Test
    public void csvRowsPlaceValuesUnderTheirNames() throws Exception {
        // The save folder does not exist yet, so createFile must make it.
        File f = new File(Files.createTempDirectory("csv").toFile(), "save/s.csv");
        DataFlowCsvFile csv = new DataFlowCsvFile();
        csv.createFile(f);
        assertTrue(csv.isSameTitle(List.of()));
        csv.addNames(List.of("电压", "转速", "温度"));
        assertFalse(csv.isSameTitle(List.of("电压", "车速")));
        csv.writeFirstTitle();
        // A row's values are placed from its name's column onwards. The 转速 row starts at the
        // second column, so it reads ",,90,". 车速 has no column and adds no row. Every line ends
        // with a comma.
        csv.addLineValueByName("电压", List.of("12.4", "800", "80"));
        csv.addLineValueByName("转速", List.of("", "90"));
        csv.addLineValueByName("车速", List.of("1"));
        csv.saveToFile();
        assertFalse(csv.isSameTitle(List.of("电压")));
        assertEquals(List.of("电压,转速,温度,", "12.4,800,80,", ",,90,"), Files.readAllLines(f.toPath(), GBK));
    }
}
