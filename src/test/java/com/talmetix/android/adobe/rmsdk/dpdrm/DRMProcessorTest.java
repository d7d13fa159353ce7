package com.talmetix.android.adobe.rmsdk.dpdrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talmetix.android.adobe.rmsdk.RMSDKAndroidBridge;
import com.talmetix.android.adobe.rmsdk.RMSDKConfiguration;
import com.talmetix.android.adobe.rmsdk.dpdrm.dpdrm.DRMWorkflow;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DRMProcessorTest {
    private final EnumSet<DRMWorkflow> failed = EnumSet.noneOf(DRMWorkflow.class);
    private final EnumSet<DRMWorkflow> done = EnumSet.noneOf(DRMWorkflow.class);
    private DRMProcessor processor;

    @Before
    public void createProcessor() {
        RMSDKAndroidBridge.setDefaultConfiguration(RMSDKConfiguration.getDefaultConfiguration());
        RMSDKAndroidBridge.initialize(RuntimeEnvironment.getApplication());
        processor = DRMProcessor.createDRMProcessor(null);
        processor.setOnDRMProcessorListener(new DRMProcessor.OnDRMProcessorListener() {
            public void reportWorkflowProgress(DRMWorkflow workflow, String label, double percent) {
            }

            public void reportWorkflowError(DRMWorkflow workflow, String error) {
                failed.add(workflow);
            }

            public void reportFollowUpURL(DRMWorkflow workflow, String url) {
            }

            public void workflowsDone(EnumSet<DRMWorkflow> workflows, byte[] data) {
                done.addAll(workflows);
            }
        });
    }

    @Test
    public void signInAndActivationAreRefused() {
        EnumSet<DRMWorkflow> workflows = processor.initSignInWorkflow(EnumSet.of(DRMWorkflow.DW_ACTIVATE,
                DRMWorkflow.DW_AUTH_SIGN_IN, DRMWorkflow.DW_GET_CREDENTIAL_LIST), "reader@example.com", "secret", "AdobeID");
        processor.startWorkflows(workflows);
        assertEquals(workflows, failed);
        assertEquals(workflows, done);
        assertTrue(processor.getActivations().isEmpty());
    }

    @Test
    public void fulfilmentIsRefused() {
        EnumSet<DRMWorkflow> workflows = EnumSet.of(DRMWorkflow.DW_FULFILL, DRMWorkflow.DW_DOWNLOAD, DRMWorkflow.DW_NOTIFY);
        processor.initWorkflows(workflows, "<fulfillmentToken xmlns=\"http://ns.adobe.com/adept\"/>".getBytes(StandardCharsets.UTF_8));
        processor.startWorkflows(workflows);
        assertEquals(workflows, failed);
        assertEquals(workflows, done);
    }
}
