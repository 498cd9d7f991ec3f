package com.evrara.models;

/**
 * The user's online courses, offered when a concern is raised about one of them.
 */
public class OnlineCoursesResponse extends IdNameListResponse {
}
