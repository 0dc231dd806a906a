/*
 * Console program that asks for credentials, logs in and submits each pending log entry as soon as
 * its form is opened. main calls getFirstPage, then doLogin, which keeps prompting until login
 * succeeds, then fillAllLog, which walks the entry rows and hands each opened form to fillOneLog.
 * I/O failures are not wrapped and end main with a printed message.
 */
package com.lantafen;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlTable;
import com.gargoylesoftware.htmlunit.html.HtmlTableCell;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Scanner;

public class Test {
	public static void main(String[] args) {
		try {
			// 打开网址
			HtmlPage loginPage = getFirstPage();
			// 登陆
			HtmlPage indexPage = doLogin(loginPage);
			fillAllLog(indexPage);
			// getFirstPage keeps its WebClient local, so the client is reached through the page in
			// order to close it.
			indexPage.getWebClient().close();

			System.out.println("恭喜您，日志填写完毕！");
		} catch (MalformedURLException e) {
			// MalformedURLException is a subclass of IOException, so its handler must come before
			// the IOException one to compile.
			System.out.println("出现错误：" + e.getMessage());
			System.out.println("请联系开发者:developer@mail.example");
		} catch (IOException e) {
			System.out.println("出现错误：" + e.getMessage());
			System.out.println("请联系开发者:developer@mail.example");
		}
	}

	private static void fillAllLog(HtmlPage indexPage) throws IOException {
		// 获得指定的table
		HtmlTable table = (HtmlTable) indexPage.getElementById("DataList1")
				.getElementsByTagName("table").get(0);
		// 获得有多少行
		int rowCount = table.getRowCount();
		// The count assumes two table rows per entry after two leading rows: 6 rows gives 6 / 2 -
		// 1 = 2 entries, matching rows 2 and 4 visited below.
		System.out.println("您共有" + (rowCount / 2 - 1) + "条教师日志需要填写!");
		int current = 1;

		for (int i = 2; i < rowCount; i = i + 2) {
			System.out.println("正在填写第" + current + "条记录");
			// 找到指定的模块
			HtmlTableCell cell = table.getRow(i).getCell(11);
			// 从模块中获得所有的输入按钮
			HtmlInput input = (HtmlInput) cell.getElementsByTagName("input")
					.get(0);
			// 单击该按钮
			HtmlPage logPage = input.click();
			fillOneLog(logPage);
			System.out.println("填写第" + current + "条记录成功");
			current++;
		}
	}

	private static void fillOneLog(HtmlPage page) throws IOException {
		// 提交按钮
		HtmlInput btn = (HtmlInput) page
				.getByXPath("//input[@type='submit']").get(0);
		// 提交
		btn.click();
	}

	private static HtmlPage doLogin(HtmlPage page) throws IOException {
		// 获取用户名和密码等元素
		HtmlInput txtUserName = (HtmlInput) page.getElementById("Username");
		HtmlInput txtPwd = (HtmlInput) page.getElementById("password");
		HtmlInput txtSubmit = (HtmlInput) page.getElementById("Imgbtn_log");

		Scanner in = new Scanner(System.in);
		boolean isFailure = false;
		String userName;
		String password;
		HtmlPage resultPage;
		do {
			System.out.println("请输入您的CRP帐号:");
			// next() reads one whitespace-delimited token, so a credential containing spaces
			// cannot be entered.
			userName = in.next();
			System.out.println("请输入您的CRP密码:");
			password = in.next();

			txtUserName.setValueAttribute(userName);
			txtPwd.setValueAttribute(password);
			// Each retry refills and clicks the same elements from the first login page; a result
			// titled with the fixed string means failure and another prompt.
			resultPage = txtSubmit.click();
			if (!"教师日志V20150623".equals(resultPage.getTitleText())) {
				System.out.println("登陆成功，开始填写日志！");
				break;
			} else {
				isFailure = true;
				System.out.println("登陆失败，请重新登陆！");
			}
		} while (isFailure);
		in.close();
		return resultPage;
	}

	private static HtmlPage getFirstPage() throws IOException,
			MalformedURLException {
		WebClient client = new WebClient(); // 构造浏览器引擎
		client.getOptions().setJavaScriptEnabled(false);
		client.getOptions().setCssEnabled(false);
		HtmlPage page = client
				.getPage("http://portal.school.example/teacherlog/TeaLog/login.aspx");
		return page;
	}
}
