/*
 * Logs one account in repeatedly and submits one pending log entry per login until none remain.
 * Each pass of save2 builds a fresh browser, loads the login form, logs in, reads the entry table
 * and submits only the entry at row 2. The loop ends once the freshly loaded table has two rows or
 * fewer, so the table is re-read after every submit instead of holding forms opened earlier.
 */
package com.lantafen;

import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlTable;
import com.gargoylesoftware.htmlunit.html.HtmlTableCell;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Scanner;

public class SaveTeacherLog2 {
	private String userName;
	private String password;
	/**
	 * Running total of submitted entries shown in progress messages; it is never reset, so a
	 * second save2 call on the same object keeps counting from where the first stopped.
	 */
	private int count = 0;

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

	public SaveTeacherLog2() {
		super();
	}

	public SaveTeacherLog2(String userName, String password) {
		super();
		this.userName = userName;
		this.password = password;
	}

	/**
	 * IOException from the entry clicks is not wrapped here and reaches the caller, while
	 * getFirstPage and doLogin throw NetworkException or LoginException instead.
	 */
	public void save2() throws IOException {
		boolean flag = true;
		System.out.println();
		System.out.println(userName + "：开始填写日志！");
		while (flag) {

			WebClient client = new WebClient(); // 构造浏览器引擎
			client.getOptions().setJavaScriptEnabled(false);
			client.getOptions().setCssEnabled(false);

			// 打开网址
			HtmlPage loginPage = getFirstPage(client);

			// 登陆
			HtmlPage indexPage = doLogin(loginPage);

			// 获得指定的table
			HtmlTable table = (HtmlTable) indexPage.getElementById("DataList1")
					.getElementsByTagName("table").get(0);
			// 获得有多少行
			int rowCount = table.getRowCount();

			// 若不是最后一次
			if (rowCount > 2) {

				// 找到指定的模块
				HtmlTableCell cell = table.getRow(2).getCell(11);
				// 从模块中获得所有的输入按钮
				HtmlInput input = (HtmlInput) cell.getElementsByTagName("input")
						.get(0);
				// 单击该按钮
				HtmlPage confirmPage = input.click();

				// 提交
				HtmlInput btn = (HtmlInput) confirmPage.getByXPath(
						"//input[@type='submit']").get(0);
				btn.click();
				// 显示结果
				System.out.println("\t" + userName + "填写第" + (++count) + "次日志成功！");
			} else {
				// Two rows or fewer means no entry row at index 2 remains, so this pass is the
				// last.
				flag = false;
			}
			System.out.println(userName + "：填写日志成功！");
			System.out.println();
			// Each pass closes its own browser; the next pass starts from a new client and a new
			// login.
			client.close();

		}

	}

	private HtmlPage doLogin(HtmlPage page) {
		// 获取用户名和密码等元素
		HtmlInput txtUserName = (HtmlInput) page.getElementById("Username");
		HtmlInput txtPwd = (HtmlInput) page.getElementById("password");
		HtmlInput txtSubmit = (HtmlInput) page.getElementById("Imgbtn_log");

		Scanner in = new Scanner(System.in);
		HtmlPage resultPage = null;
		txtUserName.setValueAttribute(this.userName);
		txtPwd.setValueAttribute(this.password);
		// A title equal to the fixed string after submit counts as a rejected login and raises
		// LoginException; any other title is accepted.
		try {
			resultPage = txtSubmit.click();
			// 判断是否登录成功
			if ("教师日志V20150623".equals(resultPage.getTitleText())) {
				throw new LoginException();
			}
		} catch (IOException e) {
			throw new NetworkException();
		}
		in.close();
		return resultPage;
	}

	private HtmlPage getFirstPage(WebClient client) {
		HtmlPage page = null;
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
