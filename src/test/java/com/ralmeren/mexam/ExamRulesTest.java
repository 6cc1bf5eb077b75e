package com.ralmeren.mexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralmeren.mexam.detail.ExamDetailActivity;
import com.ralmeren.mexam.paper.PaperResultActivity;
import com.ralmeren.mexam.model.PaperStatus;
import com.ralmeren.mexam.model.PaperSubject;
import com.ralmeren.mexam.model.PaperSubjectOption;
import com.ralmeren.mexam.paper.StartExamActivity;
import com.ralmeren.mexam.paper.presenter.PaperBasePresenter;
import com.ralmeren.mexam.paper.widget.PaperSubjectFillOptionView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import portal.PortalServer;

/** The rules an exam's score rests on: leaving the app counted as switches, the paper's clock, the submit's answer. */
@RunWith(RobolectricTestRunner.class)
public class ExamRulesTest {
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    /** Opens the Python exam's paper from Home: the detail, its start button and the switch rule. */
    private static AppDriver openPaper(String user) {
        AppDriver app = AppDriver.home(user);
        app.tap("Python Basics Exam");
        app.tap("Start exam");
        assertTrue(app.texts().toString(), app.texts().contains("Exam rules"));
        app.tap("OK");
        assertEquals(StartExamActivity.class, app.current().getClass());
        return app;
    }

    private static JsonObject openAttempt(String user) {
        return portal.store().first("exam_attempts", a -> user.equals(a.get("username").getAsString())
                && "exam-py-01".equals(a.get("exam_id").getAsString()) && !a.has("submitted"));
    }

    /** Each leave of the app is counted (and sent); past the exam's three the paper is submitted with its answers. */
    @Test
    public void leavingTheAppCountsAndPastTheLimitSubmitsThePaper() {
        AppDriver app = openPaper("teacher");
        app.tap("def");
        JsonObject attempt = openAttempt("teacher");
        for (int leave = 1; leave <= 3; leave++) {
            app.pressHomeAndReturn();
            assertTrue(app.texts().toString(), app.texts().contains("You have left the exam screen " + leave + " times; after 3 times the paper is submitted."));
            assertEquals(leave, attempt.get("switch_count").getAsInt());
        }
        app.pressHomeAndReturn();
        assertEquals(PaperResultActivity.class, app.current().getClass());
        assertEquals(4, attempt.get("switch_count").getAsInt());
        assertNotNull(attempt.get("submitted"));
        assertEquals(40, attempt.get("score").getAsInt());
    }

    /**
     * A paper left unsubmitted keeps running without its screen, opens again at the question it was left on, and is
     * submitted with its answers when its time is up.
     */
    @Test
    public void aPaperLeftOpenResumesAtItsQuestionAndIsSubmittedWhenTheTimeIsUp() {
        AppDriver app = openPaper("bob");
        app.tap("def");
        assertTrue(app.texts().toString(), app.texts().contains("2/3(Multiple choice)"));
        app.back().tap("Leave");
        assertEquals(ExamDetailActivity.class, app.current().getClass());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        app.tap("Start exam").tap("OK");
        assertEquals(StartExamActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("2/3(Multiple choice)"));
        assertTrue(app.texts().toString(), app.texts().contains("You have left the exam screen 1 times; after 3 times the paper is submitted."));

        JsonObject attempt = openAttempt("bob");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        app.settle();
        assertEquals(PaperResultActivity.class, app.current().getClass());
        assertNotNull(attempt.get("submitted"));
        assertEquals(40, attempt.get("score").getAsInt());
    }

    /** A submit the portal refuses (the paper was handed in elsewhere) closes the wait and leaves the paper open. */
    @Test
    public void aRefusedSubmitLeavesThePaperOpen() {
        AppDriver app = openPaper("teacher");
        app.tap("def").tap("Next").tap("True");
        openAttempt("teacher").addProperty("submitted", "2024-05-01T10:00:00Z");
        app.tap("Submit");
        ExamTesting.tapInPopup(app, "Submit");
        app.tap("OK");
        assertEquals(StartExamActivity.class, app.current().getClass());
        Dialog wait = ShadowDialog.getLatestDialog();
        assertFalse(wait != null && wait.isShowing());
    }

    /**
     * Answers as the paper sends them: the ticked option ids joined by "&" in the paper's order ("" when none), and
     * the blanks of a fill-in joined by "|||", an empty blank keeping its place (the portal scores blank by blank).
     */
    @Test
    public void answersAreEncodedBlankByBlankAndOptionByOption() {
        PaperSubject multiple = new PaperSubject();
        multiple.setSubjectType(2);
        multiple.setOptionList(Arrays.asList(option("11", 1), option("12", 0), option("14", 1)));
        PaperBasePresenter presenter = new PaperBasePresenter();
        assertEquals("11&14", presenter.calcSubjectSubmitResult(multiple));
        for (PaperSubjectOption o : multiple.getOptionList()) o.cancelSelectOption();
        assertEquals("", presenter.calcSubjectSubmitResult(multiple));

        PaperSubject fill = new PaperSubject();
        fill.setSubjectType(8);
        fill.setBlankNum(2);
        fill.setSubjectiveUserAnswer("VM");
        PaperSubjectFillOptionView view = new PaperSubjectFillOptionView(RuntimeEnvironment.getApplication());
        view.setPaperStatus(new PaperStatus(PaperStatus.FROM_START_DO_EXAM, "2", "1", 1, 0, 301));
        List<String> sent = new ArrayList<>();
        view.setTextChangeWatcher(answer -> {
            sent.add(answer);
            return Unit.INSTANCE;
        });
        view.fillOptions(fill);
        List<EditText> blanks = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) blanks.add(view.getChildAt(i).findViewById(R.id.fill_edit));
        assertEquals("VM", blanks.get(0).getText().toString());
        assertEquals("", blanks.get(1).getText().toString());
        blanks.get(1).setText("image");
        blanks.get(0).setText("");
        assertEquals(Arrays.asList("VM|||image", "|||image"), sent);
    }

    /** A fill-in of two blanks filled a second time shows its two blanks, not four. */
    @Test
    public void aFillInFilledAgainKeepsItsBlanks() {
        PaperSubject fill = new PaperSubject();
        fill.setSubjectType(8);
        fill.setBlankNum(2);
        PaperSubjectFillOptionView view = new PaperSubjectFillOptionView(RuntimeEnvironment.getApplication());
        view.setPaperStatus(new PaperStatus(PaperStatus.FROM_START_DO_EXAM, "2", "1", 1, 0, 301));
        view.fillOptions(fill);
        view.fillOptions(fill);
        assertEquals(2, view.getChildCount());
    }

    private static PaperSubjectOption option(String id, int selected) {
        PaperSubjectOption o = new PaperSubjectOption();
        o.setOptionId(id);
        o.setUserAnswer(selected);
        return o;
    }
}
