package com.zalrevio.mobileplatform.contact.sortlistview;

public class SideBar {
}
