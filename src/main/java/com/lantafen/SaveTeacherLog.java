/*
 * Logs one account into the teacher log site with a headless HtmlUnit browser and submits every
 * pending log entry. save drives the flow: getFirstPage loads the login form, doLogin fills and
 * submits it, getAllLogPage clicks each entry's button to open its form, and fillAllLogPage
 * submits those forms in order. Checked I/O errors become NetworkException and a rejected login
 * becomes LoginException, so save can handle every failure with one RuntimeException handler.
 */
package com.lantafen;

import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlTable;
import com.gargoylesoftware.htmlunit.html.HtmlTableCell;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Scanner;

public class SaveTeacherLog {

	private String userName;
	private String password;
	
	/**
	 * 测试
	 */
	public static void main(String[] args) {
		SaveTeacherLog log=new SaveTeacherLog("YOUR_USERNAME", "YOUR_PASSWORD");
		log.save();
	}
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public SaveTeacherLog() {
		super();
	}

	public SaveTeacherLog(String userName, String password) {
		super();
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Runs the whole flow for the stored credentials; any RuntimeException, including a missing
	 * element or a failed cast, is reported as a failure for this account rather than propagated.
	 */
	public void save() {
		
		
		WebClient client=new WebClient();		// 构造浏览器引擎
		client.getOptions().setJavaScriptEnabled(false);
		client.getOptions().setCssEnabled(false);
		
		
		try {
			//打开网址
			HtmlPage loginPage=getFirstPage(client);
			//登陆
			HtmlPage indexPage=doLogin(loginPage);
			//获取所有日志页面
			ArrayList<Page> pages= getAllLogPage(indexPage);
			//填写所有日志
			fillAllLogPage(pages);
			System.out.println("账号"+userName+"填写完成");
		} catch (RuntimeException e) {
			System.out.println("账号"+userName+"填写失败！");
		} finally {
			// Runs on success and failure alike, so the browser is closed on every path.
			client.close();
		}
		
		
		
	}

	private void fillAllLogPage(ArrayList<Page> pages){
		System.out.println("您共有"+pages.size()+"条日志需要填写！");
		for(int i=0;i<pages.size();i++){
			System.out.println("正在填写第"+(i+1)+"条记录：");
			fillOneLog(pages.get(i));
			System.out.println("填写第"+(i+1)+"条记录成功。");
		}
		System.out.println("恭喜您，日志填写成功！");
	}
	private ArrayList<Page> getAllLogPage(HtmlPage indexPage){
		ArrayList<Page> pages = new ArrayList<>();
		//获取表格
		HtmlTable table=(HtmlTable) indexPage.getElementById("DataList1").getElementsByTagName("table").get(0);
		// Entry rows sit at even indexes from 2 upward, and rows 0, 1 and the odd rows are
		// skipped; a table of 6 rows yields entries at rows 2 and 4. Column 11 of each entry row
		// holds the button that opens its form.
		int rowCount=table.getRowCount();
		//获取所有需要填写的日志页面
		for(int i=2;i<rowCount;i+=2){
			//获取点击按钮
			HtmlTableCell cell=table.getRow(i).getCell(11);
			HtmlInput input=(HtmlInput) cell.getElementsByTagName("input").get(0);
			try {
				// The page returned by the click is kept but not submitted yet, so every entry
				// form is opened before the first one is submitted.
				pages.add(input.click());
			} catch (IOException e) {
				throw new NetworkException();
			}
		}
		return pages;
	}
	/**
	 * Submits the first submit input found anywhere on the entry page; the page must be an
	 * HtmlPage or the cast throws.
	 */
	private void fillOneLog(Page page) {
		//获取提交按钮
		HtmlInput btn=(HtmlInput) ((HtmlPage)page).getByXPath("//input[@type='submit']").get(0);
		//点击提交
		try {
			btn.click();
		} catch (IOException e) {
			throw new NetworkException();
		}
	}


	private HtmlPage doLogin(HtmlPage page) {
			// 获取用户名和密码等元素
			HtmlInput txtUserName = (HtmlInput) page
					.getElementById("Username");
			HtmlInput txtPwd = (HtmlInput) page
					.getElementById("password");
			HtmlInput txtSubmit = (HtmlInput) page
					.getElementById("Imgbtn_log");

			Scanner in = new Scanner(System.in);
			HtmlPage resultPage=null;
			txtUserName.setValueAttribute(this.userName);
			txtPwd.setValueAttribute(this.password);
			try {
					// Success is judged by the title of the page after submit: if it still equals
					// the fixed title string, the login is treated as rejected.
					resultPage = txtSubmit.click();
					// 判断是否登录成功
					if (!"教师日志V20150623".equals(resultPage
							.getTitleText())) {
						System.out.println(userName+":登陆成功！");
					} else {
						throw new LoginException();
					}
			} catch (IOException e) {
				throw new NetworkException();
			}
			in.close();
		return resultPage;
	}

	private HtmlPage getFirstPage(WebClient client) {
		HtmlPage page=null;
		try {
			page = client.getPage("http://portal.school.example/teacherlog/TeaLog/login.aspx");
		} catch (FailingHttpStatusCodeException e) {
			throw new NetworkException();
		} catch (MalformedURLException e) {
			throw new NetworkException();
		} catch (IOException e) {
			throw new NetworkException();
		}
		return page;
	}
}
