/*
 * Runs isEmail on a Login_Activity built by Robolectric against fixed accepted and rejected
 * addresses, passing each address as the assertion message so a failure shows which input broke.
 */
package welralio.com.liuxuego;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The e-mail pattern that Login_Activity's register panel checks. */
public class Login_Email_Rule_Test extends App_Test {

    @Test
    public void email_pattern() {
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        String[] good = {"xiaoming@example.com", "a.b-c_D9@mail.example.cn", "user@[192.168.0.1]", "user@10.0.0.1"};
        // Rejected cases include a domain without a dot, a one-letter top-level part, a non-ASCII
        // local part and a second at sign.
        String[] bad = {"", "xiaoming", "xiaoming@", "@example.com", "xiao ming@example.com", "xiaoming@example",
                "xiaoming@example.c", "小明@example.com", "a@b@example.com"};
        for (String mail : good) assertEquals(mail, true, login.isEmail(mail));
        for (String mail : bad) assertEquals(mail, false, login.isEmail(mail));
    }
}
