/*
 * Stand-in for the maker's WAP plug-in (not part of this project, and no registry serves it): its
 * task base class, which hands on to android.os.AsyncTask.
 */
package com.norvolio.wapplugin.tasks;

import android.os.AsyncTask;

public abstract class AeWapAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
