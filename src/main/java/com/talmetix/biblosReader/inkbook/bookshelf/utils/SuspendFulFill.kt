/*
 * Runs a DRM fulfillment over this file's bytes and blocks the caller until the DRM processor's
 * listener reports back, then returns a FulfillmentResult. The user is taken from the processor's
 * last activation. A missing activation, no network or an unreadable file ends the call early with
 * a numeric failure code, and the file is kept. Once the workflows have run, the file is deleted
 * whether they succeeded or failed. Every exit path resets the processor before returning.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.utils

import android.content.Context
import androidx.core.util.Pair
import com.talmetix.android.adobe.rmsdk.dpdrm.Activation
import com.talmetix.android.adobe.rmsdk.dpdrm.DRMProcessor
import com.talmetix.android.adobe.rmsdk.dpdrm.dpdrm
import com.talmetix.android.shared.io.Files
import com.talmetix.android.shared.util.SystemUtil
import java.io.File
import java.util.ArrayList
import java.util.EnumSet
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking

/**
 * runBlocking makes this a plain blocking call, so the calling thread waits until the
 * suspendCoroutine below is resumed by the listener.
 */
fun File.fulfill(applicationContext: Context): FulfillmentResult = runBlocking {
    val drmProcessor = DRMProcessor.createDRMProcessor(null)
    if (drmProcessor.activations.isEmpty()) {
        drmProcessor.reset()
        return@runBlocking FulfillmentResult.failure(applicationContext, 1005)
    }
    // When several activations exist, the most recent one in the list supplies the user for the
    // workflows.
    val activation: Activation = drmProcessor.activations.last()
    drmProcessor.setUser(activation.userID)
    if (!SystemUtil.isNetworkConnectionAvailable(applicationContext)) {
        drmProcessor.reset()
        return@runBlocking FulfillmentResult.failure(applicationContext, 2)
    }
    val inputBytes: ByteArray

    try {
        // The whole file is read into memory because initWorkflows takes the input as a byte
        // array.
        inputBytes = Files.toByteArray(this@fulfill)
    } catch (e: Exception) {
        e.printStackTrace()
        drmProcessor.reset()
        return@runBlocking FulfillmentResult.failure(applicationContext, 1002)
    }

    val drmWorkflows = EnumSet.of(
        dpdrm.DRMWorkflow.DW_FULFILL,
        dpdrm.DRMWorkflow.DW_DOWNLOAD,
        dpdrm.DRMWorkflow.DW_NOTIFY
    )
    val drmActivationWorkflowResults = suspendCoroutine { continuation ->
        val drmWorkflowError = ArrayList<Pair<dpdrm.DRMWorkflow?, String>>()
        val drmWorkflowDone = ArrayList<dpdrm.DRMWorkflow>()
        // Guards against resuming the continuation a second time, which throws
        // IllegalStateException, if workflowsDone is called again after the result was handed
        // back.
        var resumed = false
        val listener = object : DRMProcessor.OnDRMProcessorListener {
            override fun reportWorkflowError(
                workflow: dpdrm.DRMWorkflow?,
                errorCode: String
            ) {
                drmWorkflowError.add(Pair(workflow, errorCode))
            }

            override fun workflowsDone(workflow: EnumSet<dpdrm.DRMWorkflow>, out: ByteArray?) {
                drmWorkflowDone.addAll(workflow)
                // Resumes once the completed count reaches the three requested workflows, or on
                // any workflowsDone call after an error was recorded. For example, DW_FULFILL
                // alone gives size 1 and keeps waiting, and a later DW_DOWNLOAD plus DW_NOTIFY
                // makes it 3. An error reported through reportWorkflowError alone does not resume
                // until the next workflowsDone.
                if (!resumed && (drmWorkflowDone.size == drmWorkflows.size || drmWorkflowError.isNotEmpty())) {
                    resumed = true
                    continuation.resume(Pair(drmWorkflowError, drmWorkflowDone))
                }
            }

            override fun reportFollowUpURL(workflow: dpdrm.DRMWorkflow?, url: String?) {}

            override fun reportWorkflowProgress(
                workflow: dpdrm.DRMWorkflow,
                message: String?,
                progress: Double
            ) {
            }
        }
        drmProcessor.setOnDRMProcessorListener(listener)
        drmProcessor.initWorkflows(drmWorkflows, inputBytes)
        drmProcessor.startWorkflows(drmWorkflows)
    }

    // first is the error list built in the listener and is never null here.
    val errors = drmActivationWorkflowResults.first!!
    if (errors.isNotEmpty()) {
        val errorMessage = StringBuilder()
        for (error in errors) {
            errorMessage.append(error.second).append("\n")
        }
        delete()
        drmProcessor.reset()
        // Error codes are joined with newlines, and trim drops the trailing newline.
        return@runBlocking FulfillmentResult.failure(errorMessage.toString().trim())
    }
    delete()
    drmProcessor.reset()
    return@runBlocking FulfillmentResult.success()
}
