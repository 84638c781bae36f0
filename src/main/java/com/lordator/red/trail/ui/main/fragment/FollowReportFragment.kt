package com.lordator.red.trail.ui.main.fragment

/**
 * Report tab of follow-up projects (projectType 4, main page 1): the same project report page as
 * the PI report tab (AppGlobals.reportUrl with project id and user id).
 */
class FollowReportFragment : HomePiReportFragment()
