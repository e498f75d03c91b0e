package solnenix.com.likes;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import solnenix.com.likes.fragments.home;
import solnenix.com.likes.fragments.login;

public class StartTest extends AppTest {

    @Test
    public void withoutTokenShowsLoginWithTokenHome() throws Exception {
        assertTrue(shown(start()) instanceof login);
        assertTrue(shown(startSignedIn()) instanceof home);
    }
}
