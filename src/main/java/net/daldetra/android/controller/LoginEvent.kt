/*
 * Bus event with no payload; MainTabController answers it by selecting the account tab.
 */
package net.daldetra.android.controller

class LoginEvent
