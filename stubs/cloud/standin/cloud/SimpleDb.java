// Cloud stand-in (test host): the SimpleDB endpoint, AWS query protocol (version 2009-04-15).
package standin.cloud;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * POST form requests as the AWS SDK sends them (Action=..., DomainName=..., ...):
 * <ul>
 * <li>BatchPutAttributes on domain "sctpsreport": stores the items in memory (at most 25 a call,
 * as the service allows) and answers a BatchPutAttributesResponse.</li>
 * <li>GetAttributes: refused (403 AuthMissingFailure, which the SDK does not retry), so the app's licence version lookup fails.</li>
 * <li>Anything else: an error document (400).</li>
 * </ul>
 * {@link #action} adds or replaces an action.
 */
public final class SimpleDb implements CloudStandIn.Handler {

	static final String NAMESPACE = "http://sdb.amazonaws.com/doc/2009-04-15/";

	/** domain, item name, attribute name, value */
	private final Map<String, Map<String, Map<String, String>>> mDomains = new LinkedHashMap<String, Map<String, Map<String, String>>>();
	private final Map<String, CloudStandIn.Handler> mActions = new LinkedHashMap<String, CloudStandIn.Handler>();

	SimpleDb() {
		mDomains.put("sctpsreport", new LinkedHashMap<String, Map<String, String>>());
		action("BatchPutAttributes", this::batchPut);
		action("GetAttributes", ex -> error(ex, 403, "AuthMissingFailure",
				"AWS was not able to authenticate the request: access credentials are missing."));
	}

	public synchronized void action(String name, CloudStandIn.Handler handler) {
		mActions.put(name, handler);
	}

	/** A copy of the items stored in the domain (empty if none). */
	public synchronized Map<String, Map<String, String>> items(String domain) {
		Map<String, Map<String, String>> copy = new LinkedHashMap<String, Map<String, String>>();
		Map<String, Map<String, String>> items = mDomains.get(domain);
		if (items != null) {
			for (Map.Entry<String, Map<String, String>> item : items.entrySet()) {
				copy.put(item.getKey(), new LinkedHashMap<String, String>(item.getValue()));
			}
		}
		return copy;
	}

	@Override
	public void handle(CloudStandIn.Exchange ex) throws IOException {
		String action = ex.form().get("Action");
		CloudStandIn.Handler handler;
		synchronized (this) {
			handler = action == null ? null : mActions.get(action);
		}
		if (handler == null) {
			error(ex, 400, "InvalidAction", "The action " + action + " is not valid for this web service.");
		} else {
			handler.handle(ex);
		}
	}

	private synchronized void batchPut(CloudStandIn.Exchange ex) {
		Map<String, String> form = ex.form();
		Map<String, Map<String, String>> domain = mDomains.get(form.get("DomainName"));
		if (domain == null) {
			error(ex, 400, "NoSuchDomain", "The specified domain does not exist.");
			return;
		}
		Map<String, Map<String, String>> put = new LinkedHashMap<String, Map<String, String>>();
		for (int i = 1; form.containsKey("Item." + i + ".ItemName"); i++) {
			Map<String, String> attributes = new LinkedHashMap<String, String>();
			for (int j = 1; form.containsKey("Item." + i + ".Attribute." + j + ".Name"); j++) {
				String prefix = "Item." + i + ".Attribute." + j + ".";
				attributes.put(form.get(prefix + "Name"), form.getOrDefault(prefix + "Value", ""));
			}
			put.put(form.get("Item." + i + ".ItemName"), attributes);
		}
		if (put.isEmpty()) {
			error(ex, 400, "MissingParameter", "The request must contain the parameter ItemName.");
			return;
		}
		if (put.size() > 25) {
			error(ex, 400, "NumberSubmittedItemsExceeded", "Too many items in a single call. Up to 25 items per call allowed.");
			return;
		}
		for (Map.Entry<String, Map<String, String>> item : put.entrySet()) {
			// Each attribute name keeps one value here, and a later value replaces the stored one
			// whatever Replace says, unlike SimpleDB, where a put without Replace=true adds the
			// value beside those already stored.
			domain.computeIfAbsent(item.getKey(), k -> new LinkedHashMap<String, String>()).putAll(item.getValue());
		}
		ex.reply(200, "text/xml", "<?xml version=\"1.0\"?>\n<BatchPutAttributesResponse xmlns=\"" + NAMESPACE + "\">"
				+ "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId><BoxUsage>0.0000219907</BoxUsage></ResponseMetadata>"
				+ "</BatchPutAttributesResponse>");
	}

	static void error(CloudStandIn.Exchange ex, int status, String code, String message) {
		ex.reply(status, "text/xml", "<?xml version=\"1.0\"?>\n<Response><Errors><Error><Code>" + code + "</Code><Message>" + message
				+ "</Message><BoxUsage>0.0000137200</BoxUsage></Error></Errors><RequestID>" + UUID.randomUUID() + "</RequestID></Response>");
	}
}
