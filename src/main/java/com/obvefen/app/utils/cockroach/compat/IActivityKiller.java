/*
 * Declares four operations, one each for the launch, resume, pause and stop steps, and each is
 * handed the android.os.Message that carried that step.
 */
package com.obvefen.app.utils.cockroach.compat;

import android.os.Message;

public interface IActivityKiller {

    void finishLaunchActivity(Message msg);

    void finishResumeActivity(Message msg);

    void finishPauseActivity(Message msg);

    void finishStopActivity(Message msg);
}
