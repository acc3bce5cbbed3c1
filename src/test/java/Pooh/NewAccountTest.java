package Pooh;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * An unknown name: the server's account form (-10), its check and its sending; the new account then
 * logs in at stage 0 and the tutorial guides it (event 8).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewAccountTest {

	static void openForm(String user, String password) throws Exception {
		Harness.login(user, password);
		// An unknown name gets the account form rather than a refusal.
		Harness.serverSaw("account form for " + user);
		// the form shows and its onShow closes the wait dialog
		Harness.waitFor("the account form", () -> GameCanvas.currentScreen instanceof AccountForm && !Harness.dialogOpen());
	}

	/** The step waits over the scene: fire goes on, the right soft key leaves the tutorial. */
	static void answerStep(boolean goOn) throws Exception {
		// A step waits with a transition set, the tutorial not active and no popup open.
		Harness.waitFor("the step", () -> GameCanvas.transition != null && !TutorialScreen.active && GameCanvas.popup == null);
		if (goOn)
			Harness.fire();
		else
			Harness.softRight();
	}

	@Test
	public void a_formRefusesAnEmptyField() throws Exception {
		Harness.startServer();
		Harness.startMidlet();
		openForm("piglet", "honey");
		Harness.softLeft();
		// The first empty field is reported: FORM_ERRORS[0], then FORM_ERRORS[1] once the first is
		// filled.
		assertEquals(Strings.FORM_ERRORS[0], Harness.dialogText());
		Harness.softRight();
		Harness.type("piglet");
		Harness.softLeft();
		assertEquals(Strings.FORM_ERRORS[1], Harness.dialogText());
		Harness.softRight();
		assertTrue(GameCanvas.currentScreen instanceof AccountForm);
		// Nothing is submitted while a field is empty.
		for (int i = 0; i < Harness.serverLog.size(); i++)
			assertEquals(-1, ((String) Harness.serverLog.elementAt(i)).indexOf("submitAccount"));
	}

	@Test
	public void b_formSendsTheAccountAndTheTutorialSteps() throws Exception {
		// Down to the second, still empty field.
		Harness.key(-2);
		Harness.type("honey");
		Harness.softLeft();
		Harness.serverSaw("submitAccount Pooh 1: piglet");
		Harness.serverSaw("login ok: piglet");
		Harness.serverSaw("stage 0");
		Harness.waitFor("the tutorial's first step", () -> GameCanvas.transition != null && TutorialScreen.step == 1);
		assertFalse(TutorialScreen.active);
		answerStep(true);
		Harness.waitFor("the step to be confirmed", () -> TutorialScreen.active);
		// The farm ends the first step; Back from its shop (the second) brings the third.
		FarmTest.throughGate();
		Harness.waitFor("the step's end", () -> GameCanvas.transition == null);
		assertEquals(2, TutorialScreen.step);
		FarmTest.openShop();
		// The shop is open while the tutorial still searches.
		assertTrue(TutorialScreen.searching);
		Harness.softLeft();
		Harness.waitFor("the third step", () -> GameCanvas.currentScreen == LandScreen.instance && GameCanvas.transition != null);
		assertEquals(3, TutorialScreen.step);
	}

	@Test
	public void c_tutorialIsLeftFromTheRightSoftKey() throws Exception {
		answerStep(false);
		Harness.waitFor("the leave confirmation", () -> Harness.dialogOpen() && Harness.dialogText().equals(Strings.resetConfirm));
		// Fire confirms leaving the tutorial.
		Harness.fire();
		Harness.waitFor("the tutorial to end", () -> GameCanvas.transition == null);
		assertFalse(GameCanvas.isLoading);
		// Step 0 means the tutorial is over.
		assertEquals(0, TutorialScreen.step);
	}
}
