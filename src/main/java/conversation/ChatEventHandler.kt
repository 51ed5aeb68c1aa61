/*
 * Runs each conversation event on the app's default coroutine scope, handing it first to
 * CallConsentController and then to ConversationEvents, one after the other inside a single
 * launched coroutine.
 */
package conversation

import app.scope.AppScopes
import callconsent.CallConsentController
import listeners.ConversationEventSource
import events.ConversationEventData
import events.ConversationEventInfo
import kotlinx.coroutines.launch

class ChatEventHandler : ConversationEventSource {

	companion object EventDispatcher {

	fun dispatchEvent(eventData: ConversationEventData?, eventInfo: ConversationEventInfo?) {
		AppScopes.getDefaultScope().launch {
			CallConsentController.onConversationEvent(eventData, eventInfo)
			ConversationEvents.handleEvent(eventData, eventInfo)
		}
	}

	}
}
