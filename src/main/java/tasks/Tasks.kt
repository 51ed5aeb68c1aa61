@file:JvmName("Tasks")

package tasks

import app.scope.AppScopes
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Runs [task] in the background (the app's IO scope), so the caller does not wait for it. */
fun runTask(task: suspend () -> Unit): Job = AppScopes.getIoScope().launch { task() }
