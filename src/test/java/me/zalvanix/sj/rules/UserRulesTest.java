package me.zalvanix.sj.rules;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.zalvanix.sj.AppTest;
import me.zalvanix.sj.MyApp;
import me.zalvanix.sj.model.bmob.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserRulesTest extends AppTest {

    private User user(String nick, int exp, String address) {
        User u = new User();
        u.setNick(nick);
        u.setExp(exp);
        u.setAddress(address);
        return u;
    }

    /** Pinyin first letters of the nick, its index letter, and the order of user lists. */
    @Test
    public void pinyinLettersAndOrder() {
        // Han characters give a lower-case pinyin initial. Latin letters, digits and _ are kept as
        // written, while spaces, punctuation and é are dropped.
        assertEquals("zs3_aJos", User.getFirstLetters("张三 3_a!José"));
        // Unlike getFirstLetters, this is upper case.
        assertEquals("ZSA", user("张三a", 0, "").getPingYin());
        // A nick starting with a digit or a symbol indexes under #.
        assertEquals("L #  #", user("李", 0, "").getFirstLetter() + " " + user("9号", 0, "").getFirstLetter()
                + "  " + user("!?", 0, "").getFirstLetter());
        List<User> users = new ArrayList<>();
        for (String nick : new String[]{"张三", "bob", "李四", "Amy", "7号"}) users.add(user(nick, 0, ""));
        Collections.sort(users);
        StringBuilder order = new StringBuilder();
        for (User u : users) order.append(u.getNick()).append(' ');
        // Digit nicks sort first, then Latin nicks regardless of case (Amy before bob), then Han
        // nicks by pinyin (李 L before 张 Z).
        assertEquals("7号 Amy bob 李四 张三", order.toString().trim());
    }

    /** VIP grade: one more than the index of the first of the Setting's thresholds above the exp, at most 12. */
    @Test
    public void vipGrade() {
        // With the default thresholds, exp 6 and 607 each start a new grade, and grade 12 is the
        // cap.
        int[] exps = {0, 5, 6, 17, 606, 607, 1128, 1129, 2163, 100000};
        int[] grades = {1, 1, 2, 3, 10, 11, 11, 12, 12, 12};
        for (int i = 0; i < exps.length; i++) assertEquals("exp " + exps[i], grades[i], user("a", exps[i], "").getVipGrade());
        MyApp.getSetting().setExpGrades(new int[]{100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200});
        // With thresholds 100..1200, exp 17 is below 100 (index 0) so grade 1, and 607 is first
        // below 700 (index 6) so grade 7.
        assertEquals(1, user("a", 17, "").getVipGrade());
        assertEquals(7, user("a", 607, "").getVipGrade());
    }

    /** Tags: a duplicate is not added again, at most ten (a full list refuses even a duplicate), removal. */
    @Test
    public void tags() {
        User u = new User();
        for (int i = 0; i < 9; i++) assertTrue(u.addTag("t" + i));
        // A duplicate still returns true but is not added, so the size stays 9.
        assertTrue(u.addTag("t0"));
        assertEquals(9, u.getTags().size());
        assertTrue(u.addTag("t9"));
        assertFalse(u.addTag("t10"));
        // With ten tags, even a tag already held is refused.
        assertFalse(u.addTag("t0"));
        u.removeTag("t3");
        // Removing a tag that is absent changes nothing.
        u.removeTag("x");
        assertTrue(u.addTag("t10"));
        // Order is kept: t3 is gone and t10 goes to the end.
        assertEquals(Arrays.asList("t0", "t1", "t2", "t4", "t5", "t6", "t7", "t8", "t9", "t10"), u.getTags());
    }

    /** Public location: the address up to its first 市, else 州, else 区, else 省; nothing without a marker. */
    @Test
    public void publicLocation() {
        // Markers are tried in the order 市, 州, 区, 省, not by position, so 浙江省杭州市 keeps its province
        // part.
        String[][] cases = {{"浙江省杭州市西湖区", "浙江省杭州市"}, {"甘肃省甘南藏族自治州合作", "甘肃省甘南藏族自治州"},
                {"香港特别行政区中西区", "香港特别行政区"}, {"河北省", "河北省"}, {"Beijing", ""}, {"", ""}};
        for (String[] c : cases) assertEquals(c[1], user("a", 0, c[0]).getPublicLocation());
    }
}
