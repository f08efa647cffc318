/*
 * Holds the three sampling values parsed from a control document's "s" object.
 */
package com.talmetec.agent.stats.control;

final public class ActivityConfig {

	long activityWindow;
	long eventRate;
	long errorRate;
}
