// Stand-in instrument (test host): the jobs the instrument keeps, as jobList reports them.
package standin.instrument;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The instrument's own job list, in insertion order, keyed by ban (account number). */
public final class JobStore {

	/** One job as jobList reports it. */
	public static final class Job {
		public String ban;
		public String ticket;
		public String uuid;
		public int active;
		public boolean cantEdit;
		public boolean exported;
		public Date modified = new Date();
		/** SmartID results saved to this job (smartIDSaveToJob's arguments), in order. */
		public final List<Map<String, String>> smartIdSaves = new ArrayList<Map<String, String>>();

		public Job(String ban, String ticket, String uuid) {
			this.ban = ban;
			this.ticket = ticket;
			this.uuid = uuid;
		}

		/** The job dictionary of a jobList reply. */
		public Map<String, Object> toPlist() {
			Map<String, Object> job = new HashMap<String, Object>();
			job.put("active", active);
			job.put("ban", ban);
			job.put("cantEdit", cantEdit);
			job.put("exported", exported);
			job.put("modified", modified);
			job.put("ticket", ticket);
			job.put("uuid", uuid);
			return job;
		}
	}

	private final List<Job> mJobs = new ArrayList<Job>();

	/** Adds the job, replacing one with the same ban. */
	public synchronized Job add(Job job) {
		remove(job.ban);
		mJobs.add(job);
		return job;
	}

	public Job add(String ban, String ticket, String uuid) {
		return add(new Job(ban, ticket, uuid));
	}

	public synchronized Job find(String ban) {
		for (Job job : mJobs) {
			if (job.ban.equals(ban)) {
				return job;
			}
		}
		return null;
	}

	/** The active job, or null. */
	public synchronized Job active() {
		for (Job job : mJobs) {
			if (job.active > 0) {
				return job;
			}
		}
		return null;
	}

	public synchronized boolean remove(String ban) {
		Job job = find(ban);
		return job != null && mJobs.remove(job);
	}

	public synchronized List<Job> list() {
		return new ArrayList<Job>(mJobs);
	}

	public synchronized int size() {
		return mJobs.size();
	}

	public synchronized void clear() {
		mJobs.clear();
	}

	/** The jobs as the array of a jobList reply. */
	public synchronized List<Object> toPlist() {
		List<Object> jobs = new ArrayList<Object>();
		for (Job job : mJobs) {
			jobs.add(job.toPlist());
		}
		return jobs;
	}
}
