package lorbera.driveme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import lorbera.driveme.Activity.Login;
import lorbera.driveme.Activity.Splash;

import org.junit.Test;

public class StartAndSignInTest extends AppTest {

    @Test
    public void splashRoutesToLoginWhenNoUserIsStored() {
        Splash splash = start(Splash.class);
        Intent next = nextStarted(splash);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }
}
