/*
 * Converts between contact records and vCard files in two directions. exportContacts turns each
 * contact's name, phones, emails and, when complete, organization into a vCard 3.0 entry and
 * appends it to one UTF-8 file. importContacts reads a UTF-8 file into memory, hands the text to
 * the parser, and rebuilds contacts from each parsed entry, copying only name, phones and emails.
 * Email kind 1 is written on export and is the only kind kept on import, so exported emails
 * survive a round trip.
 */
package com.dorlara.contactslibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import vcardparse.VCardEntryData;
import vcardparse.VCardParseResult;

import vcard.VCardComposer;
import vcard.VCardEntry;
import vcard.VCardException;
import vcard.VCardParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * vcf打包与解析工具 <BR>
 */
public class VCardUtils {
	/**
	 * 导出联系人列表
	 *
	 * @param context
	 *            系统上下文
	 * @param destFile
	 *            导出文件路径
	 * @param contacts
	 *            联系人列表
	 * @return
	 */
	public static boolean exportContacts(Context context, String destFile, List<ContactBean> contacts) {
		// An empty list logs a warning and returns false before any file or directory is created.
		if (contacts.size() <= 0) {
			Log.w("jucf", "联系人列表为空！");
			return false;
		}
		OutputStreamWriter outStream = null;
		try {
			File file = new File(destFile);

			// Missing parent directories are created first; if that fails, opening the stream
			// below throws FileNotFoundException and the method returns false.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// FileOutputStream truncates an existing file, so each export replaces the file's
			// previous content.
			outStream = new OutputStreamWriter(new FileOutputStream(destFile), "UTF-8");
			VCardComposer composer=new VCardComposer();
			// Each contact becomes its own vCard followed by a newline, and the stream is flushed
			// per contact, so entries written before a failing one stay in the file.
			for (ContactBean contact : contacts) {
				VCardEntry entry = new VCardEntry();
				entry.name = contact.getName();
				List<ContactBean.PhoneInfo> phones = contact.getPhoneList();
				for (ContactBean.PhoneInfo phone : phones) {
					//向VCardEntry中添加电话号码
					entry.addPhone(phone.type, phone.number,  null, true);
				}
				List<ContactBean.EmailInfo> emails = contact.getEmail();
				for (ContactBean.EmailInfo email : emails) {
					entry.addEmail(1,email.type,email.email,null,true);
				}
				ContactBean.OrganizationInfo organization = contact.getOrganization();

				if (organization != null) {
					// Organization is written only when both company and position are non-empty;
					// for example, company "Acme" with an empty position is dropped.
					if (!TextUtils.isEmpty(organization.companyName) && !TextUtils.isEmpty(organization.positionName)) {
						android.util.Log.d("jucf", "organization.companyName="+organization.companyName+",organization.positionName="+organization.positionName);
						entry.addOrganization(4,organization.companyName, organization.positionName, true);
					}
				}
				outStream.write(composer.compose(entry, VCardComposer.VERSION_VCARD30));
				outStream.write("\n");
				outStream.flush();
			}
			// The finally block closes the writer again; closing an already closed writer has no
			// effect.
			outStream.close();
			return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (VCardException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Any failure returns false; a partly written file may remain.
		return false;
	}

	/**
	 * 导入vCard文件方法
	 *
	 * @param path
	 *            文件路径
	 * @return
	 * @throws VCardException
	 *             vCard处理异常
	 * @throws IOException
	 *             文件没找到读取失败抛出异常
	 */
	public static List<ContactBean> importContacts(String path) throws VCardException, IOException {
		List<ContactBean> list = new ArrayList<ContactBean>();
		VCardParser parser = new VCardParser();
		VCardParseResult result = new VCardParseResult();
		BufferedReader reader = null;
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));

		// 根据路径读取文件信息      path是文件存储路径
		String tempString = "";
		String line;
		try {
			// The whole file is joined into one string with each line ending as "\n", so CRLF
			// input reaches the parser with LF endings.
			while ((line = reader.readLine()) != null) {
				tempString += line + "\n";
			}
		} finally {
			reader.close();
		}

		// A parse failure returns null rather than an empty list, so callers must check for null
		// as well as catch exceptions.
		if (!parser.parse(tempString, "UTF-8", result)) {
			Log.e("jucf", "Could not parse vCard file: " + path);
			return null;
		}

		for (VCardEntryData entryData : result.entries) {
			// 创建一个VCardEntry，并将缓存好的数据封装成VCardEntry的对象
			VCardEntry entry = VCardEntry.build(entryData, 1);
			List<VCardEntry.PhoneNumber> phones = entry.phones;
			List<ContactBean.PhoneInfo> phoneList = new ArrayList<ContactBean.PhoneInfo>();
			// An entry with no phones or no emails still yields a contact, with an empty list for
			// that field.
			if (phones != null) {
				for (VCardEntry.PhoneNumber phone : phones) {
					ContactBean.PhoneInfo phoneInfo = new ContactBean.PhoneInfo();
					phoneInfo.number = phone.number;
					phoneInfo.type = phone.type;
					phoneList.add(phoneInfo);
				}
			}

			List<VCardEntry.EmailAddress> emails = entry.emails;
			List<ContactBean.EmailInfo> emailList = new ArrayList<ContactBean.EmailInfo>();
			if (emails != null) {
				for (VCardEntry.EmailAddress emailAddress : emails) {
					// Only emails of kind 1 are kept, the same kind exportContacts writes.
					if (1 == emailAddress.kind) {
						ContactBean.EmailInfo emailInfo = new ContactBean.EmailInfo();
						emailInfo.email = emailAddress.address;
						emailInfo.type = emailAddress.type;
						emailList.add(emailInfo);
					}
				}
			}
			// Organization data is not copied back, so it is lost on import.
			list.add(new ContactBean(entry.name).setPhoneList(phoneList).setEmail(emailList));
		}
		return list;
	}
}
