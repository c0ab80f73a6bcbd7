/*
 * Fixes the run sequence of a job in start(). It sets up the file log, test-loads and instantiates
 * the job class, records "start" in the database, then runs initResource, beforeDoJob, the
 * subclass's runJob and postDoJob. It then records "end" or "error", writes a host and timing row,
 * and calls releaseResource. Subclasses implement runJob, may override the empty hooks, and report
 * failure through setError. The job class is loaded once through a new URLClassLoader and cached
 * in jobClass, so later createJobInstance calls only build new instances.
 */
package com.selvivel.common.job;

import java.io.File;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Map;

public abstract class JobRunner<T> {
	protected String[] cmdArgs;
	protected String jobDisplayName;
	private String jobClassName;
	protected Class<?> jobClass;

	/**
	 * Set only by setError, and read once near the end of start to record "error" instead of
	 * "end".
	 */
	private volatile boolean isError = false;

	protected JobRunner(String jobDisplayName, String jobClassName,
			String[] jobArgs) {
		this.jobDisplayName = jobDisplayName;
		this.jobClassName = jobClassName;
		this.cmdArgs = jobArgs;
	}

	public final void start() {
		// Must run first, since every later step logs, and it exits the process if the log file
		// cannot be opened.
		JobLogger.init(jobDisplayName);
		JobLogger.log(String.format("start %s job, job class is :%s", jobDisplayName,
				jobClassName));

		JobLogger.log("test job class...");
		T testJobInstance = testJobClass();
		// If the class fails to load or instantiate, the run stops before any database entry or
		// hook call.
		if (testJobInstance == null) {
			JobLogger.log(String.format("wrong job class : %s", jobClassName));
			return;
		}

		JobLogger.writeDbLog(jobDisplayName, "start");
		initResource();
		
		long start = System.currentTimeMillis();
		beforeDoJob(testJobInstance);
		runJob(cmdArgs);
		postDoJob();
		long end = System.currentTimeMillis();

		JobLogger.writeDbLog(jobDisplayName, isError ? "error" : "end");
		// Whole seconds, truncated, so a 1999 ms run is logged as 1 s.
		long runTime = (end - start) / 1000;
		JobLogger.log(String.format("end %s job, total time : %s s", jobDisplayName,
				runTime));
		
		// Host-info failures are only logged, so releaseResource still runs after them.
		try{
			writeJobLogInfo(runTime);
		}catch(Throwable t){
			JobLogger.log("Write host info exception:" + t.getMessage());
		}
		releaseResource();
	}
	
	/**
	 * Takes the host name from the HOSTNAME environment variable, otherwise from a local host
	 * lookup, whose UnknownHostException propagates to the catch in start.
	 */
	private void writeJobLogInfo(long usedTime) throws Exception{
		String hostName = "";
		boolean hostNameFromEnv = false;
		Map<String,String> info = System.getenv();
		if (info != null){
			hostName = info.get("HOSTNAME");
			if (hostName != null) hostNameFromEnv = true;
		} 
		if (!hostNameFromEnv){
			InetAddress ia = InetAddress.getLocalHost();
			if (ia != null){
				hostName = ia.getHostName();
			}
		}
		if (hostName == null){
			hostName = "unknownHostName";
			JobLogger.log("can not getHostName, hostName is unknown! ");
		}
		
		String ipAddress = getIpAddress();
		// With no IPv4 address found on eth0 or eth1, no info row is written.
		if (ipAddress.equals("")) {
			JobLogger.log("can not get ipAddress, ip is null! ");
			return;
		}
		String curPath = System.getProperty("user.dir");
		JobLogInfo jobLogInfo = new JobLogInfo();
		jobLogInfo.setJobName(jobDisplayName);
		jobLogInfo.setJobClass(jobClassName);
		jobLogInfo.setHostName(hostName);
		jobLogInfo.setIpAddress(ipAddress);
		jobLogInfo.setCurPath(curPath);
		jobLogInfo.setUsedTime(usedTime);
		
		JobLogger.writeJobLogInfo(jobLogInfo);
	}
	
	// eth1 address if present, otherwise the eth0 address
	private String getIpAddress(){
        // Each inner loop keeps the last IPv4 address found on its interface, since later
        // addresses overwrite earlier ones.
        String eth1Ip = "";
        String eth0Ip = "";
		try {  
			Enumeration<NetworkInterface> e1 = NetworkInterface.getNetworkInterfaces(); 
			while (e1.hasMoreElements()) {  
				NetworkInterface ni = e1.nextElement();  
				if (ni.getName().equals("eth0")) {  
					Enumeration<InetAddress> e2 = ni.getInetAddresses();  
					while (e2.hasMoreElements()) {  
						InetAddress ia = e2.nextElement();  
						if (ia instanceof Inet6Address) {
							continue; // ignore ipv6 address
						}
						eth0Ip = ia.getHostAddress();
					}
				} else if(ni.getName().equals("eth1")) {
					Enumeration<InetAddress> e2 = ni.getInetAddresses();  
					while (e2.hasMoreElements()) {  
						InetAddress ia = e2.nextElement();  
						if (ia instanceof Inet6Address) {
							continue; // ignore ipv6 address
						}
						eth1Ip = ia.getHostAddress();
					}
					// Scanning stops once eth1 is seen, so an eth0 listed after it is never read.
					break;
				}
			}  
        }catch(Exception e){
        		JobLogger.log("getIpAddress error! ",e);
        }
        if (eth1Ip.equals("")) return eth0Ip;
        return eth1Ip;
	}
	
	protected void initResource() {

	}

	protected void releaseResource() {

	}

	private T testJobClass() {
		return createJobInstance();
	}

	protected final T createJobInstance() {
		String classDir;
		String className;
		T job = null;
		if (jobClass == null) {
			String[] jobClassPathItem = jobClassName.split("@");
			if (jobClassPathItem.length == 2) {
				classDir = jobClassPathItem[0];
				className = jobClassPathItem[1];
			} else {
				classDir = "bin/";
				className = jobClassPathItem[0];
			}

			File file = new File(classDir);
			try {
				// The loader delegates to the application class loader first, so a class also
				// found on the application class path is loaded from there.
				ClassLoader classLoader = new URLClassLoader(
						new URL[] { file.toURI().toURL() });
				jobClass = classLoader.loadClass(className);
			} catch (Exception e) {
				JobLogger.log("create job - load Class error :", e);
			}
		}

		try {
			// The cast is unchecked, so a class of the wrong type fails only where the caller uses
			// the result as T.
			job = (T) jobClass.newInstance();
		} catch (Exception e) {
			JobLogger.log("create job - create instance error :", e);
		}
		return job;
	}

	/**
	 * Subclasses call this to make start record "error" as the final database entry.
	 */
	public final void setError() {
		isError = true;
	}

	public final String[] getCmdArgs() {
		return cmdArgs;
	}

	public final String getJobDisplayName() {
		return jobDisplayName;
	}

	public final Class<?> getJobClass() {
		return jobClass;
	}

	protected void beforeDoJob(T job) {

	}

	protected abstract void runJob(String[] args);

	protected void postDoJob() {

	}

}
