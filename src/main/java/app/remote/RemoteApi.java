/*
 * Declares the remote calls; most return an ApiResult at once, while executeRequest and
 * executeBatch take a Kotlin Continuation and return Object, the Java shape of a suspend function,
 * which may be a suspension marker or the result.
 */
package app.remote;

import kotlin.coroutines.Continuation;
import result.ApiResult;
import status.AppStatus;

import java.util.List;

/**
 * Remote API calls; the methods that take a Continuation are suspending calls.
 */
public interface RemoteApi {

  ApiResult begin();

  ApiResult end();

  ApiResult retry(AppStatus appStatus);

  Object executeRequest(boolean boolArg, String string, AppStatus appStatus, Continuation continuation);

  ApiResult createRequest(AppStatus appStatus);

  Object executeBatch(List list, Continuation continuation);

  ApiResult enqueue(AppStatus appStatus, String string, String string2, boolean boolArg);

  ApiResult cancel(AppStatus appStatus);
}
