// Stand-in instrument (test host): the job commands, answered from the instrument's job store.
package standin.instrument;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * newJob, editJob, deleteJob, activateJob, getJob and markJobExported as the app's parsers read
 * them: result 0 on success, 1 when the job is missing (or the new circuit ID is taken); newJob
 * and editJob give the job's new time as reply.datetime, getJob the job's XML as reply.data.
 */
final class JobCommands {

	private JobCommands() {
	}

	static void register(final Instrument is) {
		final McsServer mcs = is.mcs();
		final JobStore jobs = is.jobs();
		mcs.handle("newJob", new McsServer.Handler() {
			@Override
			public McsServer.Reply handle(Plist.Request r) {
				if (r.arg("ban") == null || jobs.find(r.arg("ban")) != null) {
					return error();
				}
				return dated(jobs.add(r.arg("ban"), r.arg("ticket"), r.arg("uuid")));
			}
		});
		mcs.handle("editJob", new McsServer.Handler() {
			@Override
			public McsServer.Reply handle(Plist.Request r) {
				JobStore.Job job = jobs.find(r.arg("oldban"));
				String ban = r.arg("newban");
				if (job == null || job.cantEdit || ban == null || (!ban.equals(job.ban) && jobs.find(ban) != null)) {
					return error();
				}
				synchronized (jobs) {
					job.ban = ban;
					job.ticket = r.arg("newticket");
					job.uuid = r.arg("uuid");
					job.modified = new Date();
				}
				return dated(job);
			}
		});
		mcs.handle("deleteJob", new McsServer.Handler() {
			@Override
			public McsServer.Reply handle(Plist.Request r) {
				return jobs.remove(r.arg("ban")) ? McsServer.ok(null) : error();
			}
		});
		mcs.handle("activateJob", new McsServer.Handler() {
			@Override
			public McsServer.Reply handle(Plist.Request r) {
				JobStore.Job job = jobs.find(r.arg("ban"));
				if (job == null) {
					return error();
				}
				for (JobStore.Job other : jobs.list()) {
					other.active = other == job ? 1 : 0;
				}
				return McsServer.ok(null);
			}
		});
		mcs.handle("getJob", new McsServer.Handler() {
			@Override
			public McsServer.Reply handle(Plist.Request r) {
				JobStore.Job job = jobs.find(r.arg("ban"));
				if (job == null) {
					return error();
				}
				Map<String, Object> reply = new HashMap<String, Object>();
				reply.put("data", xml(is, job));
				return McsServer.ok(reply);
			}
		});
		mcs.handle("markJobExported", new McsServer.Handler() {
			@Override
			public McsServer.Reply handle(Plist.Request r) {
				JobStore.Job job = jobs.find(r.arg("ban"));
				if (job == null) {
					return error();
				}
				job.exported = true;
				job.cantEdit = true;
				return McsServer.ok(null);
			}
		});
	}

	static McsServer.Reply error() {
		return new McsServer.Reply(null, McsServer.RESULT_ERROR);
	}

	private static McsServer.Reply dated(JobStore.Job job) {
		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("datetime", job.modified);
		return McsServer.ok(reply);
	}

	/** The job file as the instrument writes it: the attributes one a line, then the meter. */
	static String xml(Instrument is, JobStore.Job job) {
		String dateTime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(job.modified);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<job dateTime=\"" + dateTime + "\"\n"
				+ "\tticket=\"" + job.ticket + "\"\n\tcircuit=\"" + job.ban + "\"\n\ttechid=\"" + job.uuid + "\">\n"
				+ "\t<meter>\n\t\t<serialNo>" + is.getSerial() + "</serialNo>\n\t\t<version>" + is.getVersion()
				+ "</version>\n\t\t<model>" + is.getModel() + "</model>\n\t</meter>\n</job>\n";
	}
}
