/*
 * Holds the fields of the school-bus replies, where each reply sets only the parts it carries and
 * the rest stay 0 or null. Nested types cover buses, students with their parents' phones,
 * teachers, trips and map points.
 */
package com.misanix.teacher.bean;

import java.util.List;

/**
 * Every school-bus reply (Gson); x is the latitude and y the longitude, times are in ms.
 */
public class BusLocation {
	private int state;
	private int onBus;
	/**
	 * One entry per bus, each with its own onBus, machine id, student count and teachers.
	 */
	private List<BusStatuses> busStatuses;
	/**
	 * Students are split into two lists, on and off; each Student's parents feed
	 * TeacherMobileAdapter, which shows every Parent's mobile.
	 */
	private List<Student> studentsOn;
	private List<Student> studentsOff;
	private int studentCount;
	private double x;
	private double y;
	/**
	 * Shown by TeacherAdapter through each Teacher's nick.
	 */
	private List<Teacher> teachers;
	/**
	 * Each Track is one trip between start and end, as listed by EnterGarageAdapter.
	 */
	private List<Track> tracks;
	/**
	 * Points whose x and y have the same meaning as the top-level pair.
	 */
	private List<Location> locations;

	public int getState() {
		return state;
	}
	public int getOnBus() {
		return onBus;
	}
	public List<BusStatuses> getBusStatuses() {
		return busStatuses;
	}
	public List<Student> getStudentsOn() {
		return studentsOn;
	}
	public List<Student> getStudentsOff() {
		return studentsOff;
	}
	public int getStudentCount() {
		return studentCount;
	}
	public double getX() {
		return x;
	}
	public double getY() {
		return y;
	}
	public List<Teacher> getTeachers() {
		return teachers;
	}
	public List<Track> getTracks() {
		return tracks;
	}
	public List<Location> getLocations() {
		return locations;
	}

	public static class Student {
		private String childName;
		private String photoPath;
		private List<Parent> parents;

		public String getChildName() {
			return childName;
		}
		public String getPhotoPath() {
			return photoPath;
		}
		public List<Parent> getParents() {
			return parents;
		}

		public static class Parent {
			private String mobile;

			public String getMobile() {
				return mobile;
			}
		}
	}

	public static class BusStatuses {
		private int onBus;
		private long machineId;
		private String bus;
		private int studentCount;
		private List<Teacher> teachers;

		public int getOnBus() {
			return onBus;
		}
		public long getMachineId() {
			return machineId;
		}
		public String getBus() {
			return bus;
		}
		public int getStudentCount() {
			return studentCount;
		}
		public List<Teacher> getTeachers() {
			return teachers;
		}
	}

	public static class Teacher {
		private String nick;

		public String getNick() {
			return nick;
		}
	}

	public static class Track {
		private String id;
		private long start;
		private long end;

		public String getId() {
			return id;
		}
		public long getStart() {
			return start;
		}
		public long getEnd() {
			return end;
		}
	}

	public static class Location {
		private double x;
		private double y;

		public double getX() {
			return x;
		}
		public double getY() {
			return y;
		}
	}
}
