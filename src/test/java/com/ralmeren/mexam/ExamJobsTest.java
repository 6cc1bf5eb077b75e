package com.ralmeren.mexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.ralmeren.mexam.cheating.ExamAntiCheatingActivity;
import com.ralmeren.mexam.cheating.picker.PickerFaceActivity;
import com.ralmeren.mexam.cheating.picker.PickerPhotoActivity;
import com.ralmeren.mexam.model.PaperResult;
import com.ralmeren.mexam.model.PaperStatus;
import com.ralmeren.mexam.model.PapersRequestParam;
import com.ralmeren.mexam.paper.PaperResultActivity;
import com.ralmeren.mexam.paper.StartExamActivity;
import com.ralmeren.mexam.records.ExamRecordsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;

import java.util.List;

import portal.PortalServer;

/** An exam from its detail to its result and review, and exam records, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegCamera.class)
public class ExamJobsTest {
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    /**
     * bob takes the paid, proctored certification exam he finds on Home: price, name and e-mail confirm, the switch
     * rule, the ID photo and face checks on the camera, one question of each kind answered (each answer sent as the page
     * changes), the submit scored by the portal, the result and the review of the paper.
     */
    @Test
    public void takesAnExamFromItsDetailToTheResultAndReview() {
        ExamTesting.addCameras();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        AppDriver app = AppDriver.home("bob");
        app.tap("Cloud Certification Exam");
        assertTrue(app.texts().toString(), app.texts().contains("Cloud Certification Exam"));
        assertTrue(app.texts().toString(), app.texts().contains("\u00a550"));
        assertEquals("Cloud Certification Exam", ((android.widget.TextView) app.current().findViewById(R.id.exam_info_tvt_long)).getText().toString());

        app.tap("Start exam");
        ExamTesting.typeInDialog(R.id.et_name, "Bob Builder");
        app.tap("Confirm");
        assertEquals("Bob Builder", portal.store().user("bob").get("name").getAsString());
        assertTrue(app.texts().toString(), app.texts().contains("Exam rules"));
        app.tap("OK");

        // the anti-cheating checks: an ID photo taken with the back camera, then the face with the front one
        assertEquals(ExamAntiCheatingActivity.class, app.current().getClass());
        app.tap("Upload ID photo").tap("Take a photo");
        assertEquals(PickerPhotoActivity.class, app.current().getClass());
        ExamTesting.takePicture(app, R.id.tvw_take_photo);
        assertTrue(app.texts().toString(), app.texts().contains("ID check passed"));
        app.tap("Next");
        assertEquals(PickerFaceActivity.class, app.current().getClass());
        ExamTesting.takePicture(app, R.id.stop_preview);
        app.tap("Start exam");

        // the paper: single choice (moves on by itself), multiple choice, judgement, fill-in
        assertEquals(StartExamActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("1/4(Single choice)"));
        JsonObject attempt = portal.store().first("exam_attempts",
                a -> "bob".equals(a.get("username").getAsString()) && "exam-cloud-02".equals(a.get("exam_id").getAsString()));
        app.tap("buckets");
        assertEquals("2", attempt.getAsJsonObject("answers").get("q1").getAsString());
        app.tap("IaaS").tap("PaaS").tap("SaaS").tap("Next");
        app.tap("True");
        ExamTesting.fillBlanks(app, "VM", "image");
        app.tap("Submit");
        ExamTesting.tapInPopup(app, "Submit");

        assertNotNull(attempt.get("submitted"));
        assertEquals(100, attempt.get("score").getAsInt());
        assertEquals("11&12&14", attempt.getAsJsonObject("answers").get("q2").getAsString());
        assertEquals("VM|||image", attempt.getAsJsonObject("answers").get("q4").getAsString());

        assertEquals(PaperResultActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Passed"));
        assertTrue(app.texts().toString(), app.texts().contains("100"));

        app.tap("All answers");
        assertEquals(StartExamActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Right 4"));
        assertTrue(app.texts().toString(), app.texts().contains("Correct answer: B"));
    }

    /** alice's attempts at the Python exam, from her exams under Learning: the header, her attempt, its result, a retake. */
    @Test
    public void showsTheRecordsOfAnExam() {
        AppDriver app = AppDriver.home("alice");
        ExamTesting.tapTab(app, "Learning");
        ExamTesting.tapTab(app, "Exams");
        ExamTesting.tapLast(app, "Python Basics Exam");
        assertEquals(ExamRecordsActivity.class, app.current().getClass());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Python Basics Exam"));
        assertTrue(texts.toString(), texts.contains("Score: 70"));

        app.tap("Score: 70");
        assertEquals(PaperResultActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("70"));
        app.back();
        app.tap("Retake");
        assertTrue(app.texts().toString(), app.texts().contains("Python Basics Exam"));
    }

    /** A result whose attempts are all used (3 of 3): its greyed retake button takes no tap. */
    @Test
    public void retakeTakesNoTapOnceTheAttemptsAreUsed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaperResultActivity.class)
                .putExtra(ExamRouter.EXTRA_EXAM_RESULT, new PaperResult())
                .putExtra(ExamRouter.EXTRA_EXAM_PAPER_STATUS, new PaperStatus(PaperStatus.FROM_SEE_RESULT_OF_EXAM, "2", "1", 3, 3, 1))
                .putExtra(ExamRouter.EXTRA_EXAM_PAPER_PARAMS, new PapersRequestParam("1", "Python Basics Exam", "1", "1", "0", "1", "", 1, 1));
        PaperResultActivity result = Robolectric.buildActivity(PaperResultActivity.class, intent).setup().get();
        assertFalse(result.findViewById(R.id.tvw_previous).isClickable());
    }
}
