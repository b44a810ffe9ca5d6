/*
 * Walks through the programme and consultant jobs from the main page: programme detail,
 * collecting, commenting, signing up, consultant detail, class reservation, private messages and
 * the message list. It then checks smaller rules directly on views, adapters and static checks.
 * Most tests sign in a fresh user, open the main page and reach each screen through private
 * helpers such as programme and consultant, which return the screen the tap started. Shown text is
 * compared with backend records. The helpers at the end flatten view trees into space-joined
 * strings so a whole group of labels is checked in one comparison.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 to 19 of shared/JOBS.md, each from the screen that leads to it, and the rules they rest on. */
public class Jobs12to19_Test extends App_Test {

    /**
     * For programmes 1 and 2 the detail fields must match the record, with the rating cut to three
     * characters (a rating of 4.50 would show as 4.5). The two tab buttons must switch which of
     * the info and notice panels is shown, ending back on info.
     */
    @Test
    public void job12_programmeDetail() throws Exception {
        signInNewUser();
        MainPage_Activity m = main();
        // The loop id is also the list position the programme helper taps.
        for (int id = 1; id <= 2; id++) {
            Program_Activity p = programme(m, id);
            Map<String, Object> rec = record("programs", "id", "" + id);
            assertEquals(rec.get("program_name"), text(p, R.id.program_detail_top_title));
            assertEquals(rec.get("rating").toString().substring(0, 3), text(p, R.id.program_detail_top_rating));
            assertEquals(rec.get("background"), text(p, R.id.program_detail_program_brief));
            assertEquals(rec.get("max_price"), text(p, R.id.program_detail_program_price));
            assertEquals(rec.get("notice"), text(p, R.id.program_detail_notice));
            View info = p.findViewById(R.id.program_detail_program_info_view), notice = p.findViewById(R.id.program_detail_student_notice_view);
            assertTrue(info.isShown() && !notice.isShown());
            click(p, R.id.program_detail_student_notice_btn);
            assertTrue(!info.isShown() && notice.isShown());
            click(p, R.id.program_detail_program_info_btn);
            assertTrue(info.isShown() && !notice.isShown());
        }
    }

    /**
     * Collecting toggles: the first tap must select the like mark and create a collect record, and
     * the second must clear both.
     */
    @Test
    public void job13_collect() throws Exception {
        String me = signInNewUser();
        MainPage_Activity m = main();
        Program_Activity p = programme(m, 3);
        View like = p.findViewById(R.id.program_detail_bottom_like);
        click(p, R.id.program_detail_bottom_collect_btn);
        waitFor(like::isSelected);
        assertNotNull(record("collects", "user_id", me, "type", "international_program", "foreign_id", "3"));
        click(p, R.id.program_detail_bottom_collect_btn);
        waitFor(() -> !like.isSelected());
        assertNull(record("collects", "user_id", me, "type", "international_program", "foreign_id", "3"));

        // Grid position 1 is backend consultant 2, as the record lookup below shows.
        Consultant_Activity c = consultant(m, 1);
        View like2 = c.findViewById(R.id.consultant_detail_bottom_like);
        click(c, R.id.consultant_detail_bottom_collect_btn);
        waitFor(like2::isSelected);
        assertNotNull(record("collects", "user_id", me, "type", "consultant", "foreign_id", "2"));
        // signed in again elsewhere: the old token is refused and nothing changes
        post("api_post_validate", "username", prefs("user_username"), "device", "other", "password", "secret1");
        // After the refusal, the like mark and the record must both stay, so a failed request must
        // not flip the view's state.
        click(c, R.id.consultant_detail_bottom_collect_btn);
        waitForToast("请检查网络环境");
        assertTrue(like2.isSelected());
        assertNotNull(record("collects", "user_id", me, "type", "consultant", "foreign_id", "2"));
    }

    /**
     * Commenting on programme 5: the screen shows the current rating cut to three characters and
     * refuses a submit with neither stars nor text. On success it finishes and stores a rating of
     * "1" from the first star, and the programme's stored rating changes.
     */
    @Test
    public void job14_comment() throws Exception {
        String me = signInNewUser();
        MainPage_Activity m = main();
        Program_Activity p = programme(m, 5);
        String before = record("programs", "id", "5").get("rating").toString();
        Comment_Activity c = tap(p, R.id.program_detail_bottom_comment_btn, Comment_Activity.class);
        assertEquals(before.substring(0, 3), text(c, R.id.comment_rating));
        click(c, R.id.comment_submit_btn);
        waitForToast("评分评论至少填一个吧~");
        click(c, R.id.comment_btn1);
        type(c, R.id.comment_comment, "行程安排很好");
        click(c, R.id.comment_submit_btn);
        waitForToast("评论成功！");
        assertTrue(c.isFinishing());
        assertEquals("1", record("comments", "user_id", me, "foreign_id", "5", "type", "international_program").get("rating"));
        // The programme's stored rating must move once a rated comment is added.
        assertNotEquals(before, record("programs", "id", "5").get("rating"));

        // a consultant with no rating yet (周琪), text only: its rating stays unset for the other tests
        pullUp(m);
        // After pulling the grid up, position 6 is backend consultant 7, the id the record lookup
        // below uses.
        Consultant_Activity z = consultant(m, 6);
        c = tap(z, R.id.consultant_detail_bottom_comment_btn, Comment_Activity.class);
        assertEquals("5.0", text(c, R.id.comment_rating));
        type(c, R.id.comment_comment, "回复很及时");
        click(c, R.id.comment_submit_btn);
        waitFor(c::isFinishing);
        assertEquals("回复很及时", record("comments", "user_id", me, "type", "consultant", "foreign_id", "7").get("content"));
        // A second comment on the same consultant by the same user must be refused with a toast.
        c = tap(z, R.id.consultant_detail_bottom_comment_btn, Comment_Activity.class);
        type(c, R.id.comment_comment, "再评一次");
        click(c, R.id.comment_submit_btn);
        waitForToast("您已经评论过啦");
    }

    /**
     * Signing up for programmes 1 and 2: a ten-digit phone is rejected before an eleven-digit one
     * is accepted. The stored signup must have status review, the email from prefs (none is
     * typed), the typed major, and the fee type copied from the programme.
     */
    @Test
    public void job15_signUp() throws Exception {
        String me = signInNewUser();
        MainPage_Activity m = main();
        for (int id = 1; id <= 2; id++) {
            Signup_Program_Activity s = tap(programme(m, id), R.id.program_detail_bottom_signup_btn, Signup_Program_Activity.class);
            type(s, R.id.signup_program_uni_ev, "复旦大学");
            type(s, R.id.signup_program_major_ev, "金融");
            type(s, R.id.signup_program_grade_ev, "大三");
            type(s, R.id.signup_program_phone_ev, "1381234567");
            click(s, R.id.signup_program_confirm);
            waitForToast("你的手机号码不对");
            type(s, R.id.signup_program_phone_ev, "13812345678");
            click(s, R.id.signup_program_confirm);
            waitForToast("报名成功！");
            Map<String, Object> rec = record("signups", "user_id", me, "foreign_id", "" + id);
            assertEquals("review", rec.get("status"));
            assertEquals(prefs("user_email"), rec.get("email"));
            assertEquals("金融", rec.get("major"));
            assertEquals(record("programs", "id", "" + id).get("fee_type"), rec.get("fee_type"));
            assertTrue(s.isFinishing());
        }
    }

    /**
     * Consultant detail for grid position 0 and, after pulling up, position 5. It checks the name,
     * the university and major on two lines, tags as separate labels, and one class type per line
     * with a trailing newline. For a consultant without free slots, the reserve button only shows
     * a toast.
     */
    @Test
    public void job16_consultantDetail() throws Exception {
        signInNewUser();
        MainPage_Activity m = main();
        Consultant_Activity c = consultant(m, 0);
        assertEquals("王芳", text(c, R.id.consultant_detail_name));
        assertEquals("牛津大学\n经济学", text(c, R.id.consultant_detail_university));
        assertEquals("英国 商科 本科生 研究生", texts(c.findViewById(R.id.consultant_detail_tags)));
        assertEquals("选校咨询\n文书修改\n", text(c, R.id.consultant_detail_class));
        pullUp(m);
        // no rating (周琪): shown as 5.00, cut to three characters
        assertEquals("5.0", text(grid(m), 6, R.id.consultant_item_rating));
        // no free slot (孙丽), opened after a consultant with slots
        c = consultant(m, 5);
        assertEquals("中国台湾 亚洲 其他 本科生", texts(c.findViewById(R.id.consultant_detail_tags)));
        assertEquals("作品集辅导\n", text(c, R.id.consultant_detail_class));
        click(c, R.id.conultant_detail_top_reserve_btn);
        assertEquals("该顾问没有未来的课程\n我们也没有时光机", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Null means the reserve tap started no activity from the detail screen.
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    /**
     * Reserving with consultant 0: a submit without a slot is refused. Choosing the second class
     * type and the first two slots books one reservation with a stored goods name, fee and
     * duration, and reopening the screen offers neither slot again.
     */
    @Test
    public void job17_reserveClass() throws Exception {
        String me = signInNewUser();
        MainPage_Activity m = main();
        Reserve_Class_Activity r = tap(consultant(m, 0), R.id.conultant_detail_top_reserve_btn, Reserve_Class_Activity.class);
        ViewGroup types = r.findViewById(R.id.reserve_class_type_group);
        // Each type button's label is the type name, two spaces and its price in yuan.
        assertEquals("选校咨询  ￥30 文书修改  ￥50", texts(types));
        click(r, R.id.reserve_class_submit_btn);
        waitForToast("请选择预约时间");
        types.getChildAt(1).performClick();
        ListView slots = r.findViewById(R.id.reserve_class_listview);
        List<String> chosen = new ArrayList<>();
        // getChildAt only reaches laid-out children, so the two picks are the first two visible
        // slot rows.
        for (int i = 0; i < 2; i++) {
            slots.getChildAt(i).findViewById(R.id.reserve_class_time_select_btn).performClick();
            chosen.add(((TextView) slots.getChildAt(i).findViewById(R.id.reserve_class_time_text)).getText().toString());
        }
        click(r, R.id.reserve_class_submit_btn);
        waitForToast("预约成功");
        assertTrue(r.isFinishing());
        Map<String, Object> rec = record("reservations", "user_id", me);
        // Two adjacent slots are stored as one duration: the first slot's start (its first six
        // characters) joined to the second slot's end. For slot texts 09:30-10:00 and 10:00-10:30
        // this gives 09:30-10:30.
        assertEquals("文书修改 50 " + chosen.get(0).substring(0, 6) + chosen.get(1).substring(6),
                rec.get("goodsname") + " " + rec.get("fee") + " " + rec.get("duration"));
        // the booked slots are no longer offered
        r = tap(consultant(m, 0), R.id.conultant_detail_top_reserve_btn, Reserve_Class_Activity.class);
        String left = texts(r.findViewById(R.id.reserve_class_listview));
        // The remaining slots are joined into one string so one contains check covers every row;
        // that string is also the failure message.
        assertFalse(left, left.contains(chosen.get(0)) || left.contains(chosen.get(1)));
    }

    /**
     * Private messages: sending needs content, and a sent message is stored to backend user 2, the
     * first grid consultant. Replying from a received message's detail must then address the other
     * user by name and store the reply to their id.
     */
    @Test
    public void job18_privateMessage() throws Exception {
        // The other user is created first, so the user signed in for the screens below is me.
        String[] other = otherUser();
        String me = signInNewUser();
        Person_Message_Activity pm = tap(consultant(main(), 0), R.id.consultant_detail_top_message_btn, Person_Message_Activity.class);
        assertEquals("收件人：王芳", text(pm, R.id.person_message_receiver));
        click(pm, R.id.person_message_send_btn);
        waitForToast("请输入正文内容");
        type(pm, R.id.person_message_content_title, "咨询");
        type(pm, R.id.person_message_content_content, "想了解英国商科");
        click(pm, R.id.person_message_send_btn);
        waitForToast("私信成功");
        assertTrue(pm.isFinishing());
        assertNotNull(record("messages", "sender", me, "receiver", "2", "content", "想了解英国商科"));

        // reply from a received message's detail
        message(other, me, "你好");
        // The message list is built directly, not through the menu, so the reply path starts from
        // a freshly loaded list.
        Personal_Message_List_Activity list = Robolectric.buildActivity(Personal_Message_List_Activity.class).setup().get();
        Personal_Message_Detail_Activity d = open(list, 0);
        pm = tap(d, R.id.personal_message_detail_reply, Person_Message_Activity.class);
        assertEquals("回复私信", text(pm, R.id.person_message_title));
        assertEquals("收件人：" + other[2], text(pm, R.id.person_message_receiver));
        type(pm, R.id.person_message_content_content, "收到");
        click(pm, R.id.person_message_send_btn);
        waitFor(pm::isFinishing);
        assertNotNull(record("messages", "sender", me, "receiver", other[0], "content", "收到"));
    }

    /**
     * Message list: an empty toast comes first. Two messages from the other user must then appear
     * newest first with unread marks, and opening one must mark only that one read in the backend.
     */
    @Test
    public void job19_messages() throws Exception {
        String[] other = otherUser();
        String me = signInNewUser();
        MainPage_Activity m = main();
        tap(m, R.id.menu_message_btn, Personal_Message_List_Activity.class);
        waitForToast("这里没有数据哟");
        message(other, me, "第一封");
        message(other, me, "第二封");
        Personal_Message_List_Activity list = tap(m, R.id.menu_message_btn, Personal_Message_List_Activity.class);
        ListView lv = list.findViewById(R.id.personal_message_list_list);
        waitFor(() -> lv.getAdapter() != null);
        // title, sender, text, (time,) unread mark; newest first
        assertEquals("第二封 " + other[2] + " 第二封内容 未读|第一封 " + other[2] + " 第一封内容 未读",
                rows(lv).replaceAll("\\d{4}-[-\\d: ]+", ""));
        // Row 1 is the older message because the list is newest first.
        Personal_Message_Detail_Activity d = open(list, 1);
        assertEquals("第一封", text(d, R.id.personal_message_detail_title));
        assertEquals("第一封内容", text(d, R.id.personal_message_detail_content));
        // The read flag is set by a request after opening, so it is waited for; the unopened
        // message must still be "0".
        waitFor(() -> "1".equals(record("messages", "receiver", me, "title", "第一封").get("isRead")));
        assertEquals("0", record("messages", "receiver", me, "title", "第二封").get("isRead"));
    }

    /** The 17 flags, in two complementary patterns, to labels on the detail page and in the grid; ratings cut to three characters. */
    @Test
    public void rules_tagFlagsToLabels() throws Exception {
        new ImageLoader(RuntimeEnvironment.getApplication());
        // Each case gives 8 country, 5 major and 4 type flags, the expected labels, a rating and
        // its shown form. Every 1 adds the label at that position, so the two complementary cases
        // show each label once. A rating of "4.00" is cut to "4.0", while "5" is shorter than
        // three characters and shown as is.
        String[][] cases = {{"10101010", "10101", "0101", "北美 南美 中国台湾 亚洲 理科 工科 其他 研究生 文书", "4.00", "4.0"},
                {"01010101", "01010", "1010", "欧洲 英国 中国香港 澳新 文科 商科 本科生 PhD", "5", "5"}};
        List<consultantAdapter> adapters = new ArrayList<>();
        List<Activity> screens = new ArrayList<>();
        for (String[] t : cases) {
            // Gson accepts this unquoted-key, single-quoted JSON in its lenient parsing.
            Consultant_Data data = new Gson().fromJson("{name:'n',university:'u',major:'m',degree:'d',photoaddr:'p',get_offer:'o',"
                    + "academy:'a',work_experience:'w',tags_country:'" + t[0] + "',tags_major:'" + t[1] + "',tags_type:'" + t[2] + "'}", Consultant_Data.class);
            // The type extra is an empty JSON array, so the detail screen gets no class types.
            Consultant_Activity c = Robolectric.buildActivity(Consultant_Activity.class,
                    new Intent().putExtra("consultant", data).putExtra("type", "[]")).setup().get();
            assertEquals(t[3], texts(c.findViewById(R.id.consultant_detail_tags)));
            Map<String, Object> row = new HashMap<>();
            row.put("rating", t[4]);
            row.put("name", "n");
            row.put("university", "u");
            row.put("image", "p");
            // In a grid row the three flag strings are joined into one 17-character tags value,
            // and the labels come out joined by '/' instead of spaces.
            row.put("tags", t[0] + t[1] + t[2]);
            ArrayList<Map<String, Object>> rows = new ArrayList<>();
            rows.add(row);
            consultantAdapter adapter = new consultantAdapter(c, rows);
            View v = adapter.getView(0, null, null);
            assertEquals(t[3].replace(' ', '/'), ((TextView) v.findViewById(R.id.consultant_item_tags)).getText().toString());
            assertEquals(t[5], ((TextView) v.findViewById(R.id.consultant_item_rating)).getText().toString());
            adapters.add(adapter);
            screens.add(c);
        }
        // an adapter inflates its rows for its own screen, also after another screen made one
        assertSame(screens.get(0), adapters.get(0).getView(0, null, null).getContext());
    }

    /**
     * Slot indexes are half-hour steps from midnight: index n starts at n times 30 minutes. So 19
     * starts at 09:30, 20 at 10:00, and 47 ends at 24:00 rather than wrapping to 00:00.
     */
    @Test
    public void rules_slotTimes() {
        Class_Adapter a = new Class_Adapter(Robolectric.setupActivity(Activity.class), new ArrayList<>());
        assertEquals("00:00-00:30 09:30-10:00 10:00-10:30 23:30-24:00",
                a.convetToTime(0) + " " + a.convetToTime(19) + " " + a.convetToTime(20) + " " + a.convetToTime(47));
    }

    /**
     * Mobile numbers must have exactly 11 digits and an accepted prefix: in these samples 130,
     * 159, 180 and 189 pass, while 154, 181 and 147 fail. Emails need a single @ and a dotted
     * domain, and null or empty input returns false.
     */
    @Test
    public void rules_signupPhoneAndEmail() {
        for (String ok : new String[]{"13012345678", "15912345678", "18012345678", "18912345678"})
            assertTrue(ok, Signup_Program_Activity.isMobileNO(ok));
        for (String bad : new String[]{"15412345678", "18112345678", "14712345678", "1381234567", "138123456789", "1381234567a"})
            assertFalse(bad, Signup_Program_Activity.isMobileNO(bad));
        for (String ok : new String[]{"a@b.cn", "li.ming-2@mail.example.com"})
            assertTrue(ok, Signup_Program_Activity.isEmail(ok));
        for (String bad : new String[]{null, "", "ab.cn", "a@b", "a@@b.cn", "a b@c.cn"})
            assertFalse(bad, Signup_Program_Activity.isEmail(bad));
    }

    /** A star lights the stars up to it; tapping a lit one clears them all, and then no rating is sent. */
    @Test
    public void rules_commentStars() throws Exception {
        signInNewUser();
        Comment_Activity c = Robolectric.buildActivity(Comment_Activity.class, new Intent().putExtra("name", "n")
                .putExtra("rating", "4.50").putExtra("id", "6").putExtra("type", "international_program").putExtra("image", "p")).setup().get();
        int[] stars = {R.id.comment_btn1, R.id.comment_btn2, R.id.comment_btn3, R.id.comment_btn4, R.id.comment_btn5};
        String seen = "";
        // Zero-based taps 2, 4 and 1 hit the third, fifth and second stars. The last one hits a
        // star that is already lit, so every star clears.
        for (int tap : new int[]{2, 4, 1}) {
            click(c, stars[tap]);
            for (int s : stars) seen += c.findViewById(s).isSelected() ? "*" : "-";
            seen += " ";
        }
        assertEquals("***-- ***** ----- ", seen);
        // With every star cleared and no text, the submit is refused like an empty comment.
        click(c, R.id.comment_submit_btn);
        waitForToast("评分评论至少填一个吧~");
    }

    // ---- helpers ----

    /** Pulls the consultant grid up through the app's own listener until all seven are listed. */
    private static void pullUp(MainPage_Activity m) throws Exception {
        // Waits until the grid holds exactly seven consultants.
        pull(m.findViewById(R.id.consultant_gridView), true);
        waitFor(() -> grid(m).getCount() == 7);
    }

    /** Taps the programme with this id (its row; row 0 is the list's header). */
    private static Program_Activity programme(MainPage_Activity m, int id) throws Exception {
        ((PullToRefreshListView) m.findViewById(R.id.program_listView)).getRefreshableView().performItemClick(null, id, id);
        // The id is passed as both position and row id; next returns the programme screen the main
        // page started.
        return next(m, Program_Activity.class);
    }

    /** Taps the consultant at this grid position; MainPage fetches its class times, then opens it. */
    private static Consultant_Activity consultant(MainPage_Activity m, int position) throws Exception {
        // The position also serves as the row id passed with the click.
        grid(m).performItemClick(null, position, position);
        return next(m, Consultant_Activity.class);
    }

    /**
     * Waits for the list's adapter first, so the click reaches loaded rows.
     */
    private static Personal_Message_Detail_Activity open(Personal_Message_List_Activity list, int row) throws Exception {
        ListView lv = list.findViewById(R.id.personal_message_list_list);
        waitFor(() -> lv.getAdapter() != null);
        lv.performItemClick(null, row, row);
        return next(list, Personal_Message_Detail_Activity.class);
    }

    /** Another new user: {id, token, name}; the next signInNewUser() replaces it in "user". */
    private static String[] otherUser() throws Exception {
        // Signs in a separate user and reads its id, token and display name from prefs before the
        // caller signs in again.
        String id = signInNewUser();
        return new String[]{id, prefs("access_token"), prefs("user_name")};
    }

    /**
     * Posts as the given sender with that sender's own token; the content is the title plus a
     * fixed suffix, which the message-list check relies on.
     */
    private static void message(String[] from, String to, String title) throws Exception {
        post("api_post_person_message", "sender", from[0], "receiver", to, "title", title, "content", title + "内容",
                "token", from[1], "id", from[0]);
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** The texts of the views under g, in order, joined by spaces. */
    private static String texts(View g) {
        // A TextView, buttons included, is a leaf, and its text is trimmed so trailing newlines or
        // spaces in labels do not reach the joined string.
        if (g instanceof TextView) return ((TextView) g).getText().toString().trim();
        String out = "";
        for (int i = 0; i < ((ViewGroup) g).getChildCount(); i++) {
            String t = texts(((ViewGroup) g).getChildAt(i));
            // Empty texts add no separator, so children "a", "" and "b" give "a b" with no double
            // space.
            out += out.isEmpty() || t.isEmpty() ? t : " " + t;
        }
        return out;
    }

    /** Each row of the list's adapter as its texts, rows joined by "|". */
    private static String rows(ListView lv) {
        String out = "";
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            out += (i == 0 ? "" : "|") + texts(lv.getAdapter().getView(i, null, lv));
        return out;
    }
}
